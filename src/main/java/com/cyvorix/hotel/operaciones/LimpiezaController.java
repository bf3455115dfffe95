/*
 * Lists the rooms returned as pending cleaning and shows the selected room's details in a side
 * panel. The check action marks that room as cleaned through sp_limpiarhabitacion. On success it
 * hides the panel and reloads the list and its count from the database; on failure it shows the
 * error and leaves the screen as it is.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.HabitacionListCell;
import com.cyvorix.hotel.controls.InfoHabitacionBoxController;
import com.cyvorix.hotel.db.Habitacion;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class LimpiezaController extends AnchorPane {
    @FXML Label countLabel;
    @FXML InfoHabitacionBoxController detailsBox;
    @FXML ListView<Habitacion> habitacionesList;
    @FXML Label rightPanelLabel;
    @FXML VBox infoHabitacionBox;
    
    /**
     * Stays 0 until a room is selected. checkClicked sends whatever value it currently holds.
     */
    private int codHabitacionSelected = 0;
    
    public LimpiezaController() {
        if (Util.loadFXML(this, "Limpieza.fxml")) {
            initializeUI();
        }
    }
    
    private void initializeUI() {
        // Set before any room is loaded into the details box, since loadHabitacion is only called
        // later from the selection listener.
        detailsBox.paneWidth = 330.0;
        habitacionesList.setCellFactory((ListView<Habitacion> list) -> new HabitacionListCell());
        habitacionesList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) { return; }
            detailsBox.loadHabitacion(newValue);
            codHabitacionSelected = newValue.codHabitacion;
            rightPanelLabel.setText(Util.getLangString("lbl_informacion_habitacion").toUpperCase());
            infoHabitacionBox.setVisible(true);
        });
        
        loadHabitacionesLimpieza();
    }
    
    private void loadHabitacionesLimpieza() {
        ObservableList<Habitacion> items = FXCollections.observableArrayList();
        data.getHabitacionesLimpieza(items);
        habitacionesList.setItems(items);
        // The count label shows the number of rooms just loaded.
        Util.setCountLabel(countLabel, items.size());
    }
    
    private void hidePanels() {
        rightPanelLabel.setText(null);
        infoHabitacionBox.setVisible(false);
    }
    
    @FXML
    private void checkClicked() {
        Transaction t = new Transaction("sp_limpiarhabitacion");
        t.addInteger("_codhabitacion", codHabitacionSelected, false);
        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        
        // The selection is gone after the reload, so the detail panel is hidden to match.
        hidePanels();
        loadHabitacionesLimpieza();
    }
}
