/*
 * Shows the inventory entries of one month and, when one is picked, fills a details panel with its
 * code, notes, registration time and user, and its product lines. The month picker drives the
 * list: each date it reports reloads the entries and hides the details until a new pick. The new
 * button opens an editor as a sub-controller, and when that editor reports an update, the picker's
 * current month is reloaded.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.EntradaProductoListCell;
import com.cyvorix.hotel.controls.MonthPickerController;
import com.cyvorix.hotel.db.EntradaInventario;
import com.cyvorix.hotel.db.Producto;
import com.cyvorix.hotel.db.data;

import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class EntradasInventarioController extends AnchorPane {

    @FXML Label countLabel;
    @FXML MonthPickerController monthPicker;
    @FXML ListView<EntradaInventario> lista;
    @FXML Label rightPanelLabel;
    @FXML VBox detailsBox;
    @FXML Label codigoLabel;
    @FXML Label obsLabel;
    @FXML Label dateLabel;
    @FXML ListView<Producto> productosList;
    
    public EntradasInventarioController() {
        // UI wiring only runs when the FXML load succeeds, since the @FXML fields it uses stay
        // null otherwise.
        if (Util.loadFXML(this, "EntradasInventario.fxml")) {
            initializeUI();
        }
    }
    
    private void initializeUI() {
        
        // Registered before loadToday is called, so any date that call reports already reaches
        // loadEntradas.
        monthPicker.setDateSelectionListener((_date) -> {                
            loadEntradas(_date);
        });
        
        monthPicker.loadToday();
        productosList.setCellFactory((p) -> new EntradaProductoListCell());
        
        lista.getSelectionModel().selectedItemProperty().addListener((javafx.beans.value.ObservableValue<? extends EntradaInventario> ov, EntradaInventario _old, EntradaInventario _new) -> {
            // A null value comes when the selection is cleared, such as when loadEntradas replaces
            // the list's items; the panel was already hidden there.
            if (_new == null) return;
            
            rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());            
            codigoLabel.setText(String.valueOf(_new.codEntrada));
            obsLabel.setText(_new.obs);
            dateLabel.setText(String.format("%s  %s", Util.getSTDateTime(_new.fechaRegistro), _new.loginRegistro));
            
            // Product lines are queried again into a new list on every selection rather than kept
            // from an earlier pick.
            ObservableList<Producto> productos = FXCollections.observableArrayList();
            data.getEntradaInventarioProductos(_new.codEntrada, productos);
            productosList.setItems(productos);
            
            detailsBox.setVisible(true);
        });        
    }
    
    @FXML
    private void newButtonClicked() {
        UpdateEntradaInventarioController update = new UpdateEntradaInventarioController();        
        update.setUpdateListener((_codEntrada) -> {
            loadEntradas(monthPicker.getCurrentMonth());
        });
        
        ControlUserData cud = new ControlUserData(5000, Util.getLangString("lbl_nueva_entrada_inventario"), 5003, "", 2);
        EslyHotel.wrapper.loadSubController(update, cud);
    }
        
    private void loadEntradas(Date _date) {        
        // The header is cleared and the panel hidden first, so details of an entry from the
        // previous month never stay on screen beside the new list.
        rightPanelLabel.setText(null);
        detailsBox.setVisible(false);
        
        ObservableList<EntradaInventario> entradas = FXCollections.observableArrayList();
        data.getEntradasInventario(_date, entradas);
        lista.setItems(entradas);
        Util.setCountLabel(countLabel, entradas.size());
    }    

}
