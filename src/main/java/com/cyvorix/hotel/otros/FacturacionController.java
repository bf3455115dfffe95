/*
 * Shows the invoices of the day picked in a calendar, with a detail pane for the selected invoice
 * and a button that opens its full view. A date change reloads the list and hides the pane, and a
 * row selection loads the detail box and shows it. When the full view reports an update, the list
 * reloads for the calendar's current day.
 */
package com.cyvorix.hotel.otros;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.CalendarioBoxController;
import com.cyvorix.hotel.controls.FacturaListCell;
import com.cyvorix.hotel.controls.InfoFacturaBoxController;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.Factura;
import com.cyvorix.hotel.db.data;

import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class FacturacionController extends AnchorPane {
    @FXML
    CalendarioBoxController calendario;
    @FXML
    ListView<Factura>             facturasList;
    @FXML
    InfoFacturaBoxController infoFacturaBox;
    @FXML
    AnchorPane                    facturaPane;

    public FacturacionController() {
        // Load FXML
        if (Util.loadFXML(this, "Facturacion.fxml")) {
            initializeUI();
        }
    }
    private void initializeUI() {
        infoFacturaBox.paneWidth = 400.0;
        // Setup calendario
        calendario.setDateListener(_date -> {
           loadFacturas(_date);
        });

        // Load current
        calendario.setSelectedDate(new Date(), true);

        // Setup cell factory
        facturasList.setCellFactory(view -> new FacturaListCell());
        // Item selection listener
        ListViewHelper<Factura> lvwFacturas = new ListViewHelper<>(facturasList);
        lvwFacturas.setSelectionListener(_itemData -> {
            facturaPane.setVisible(true);
            infoFacturaBox.loadFactura(_itemData);
        });
    }
    private void loadFacturas(Date _dia) {
        // Hide info factura if showing
        facturaPane.setVisible(false);
        ObservableList<Factura> facturas = FXCollections.observableArrayList();
        data.getFacturasPorDia(_dia, facturas);
        facturasList.setItems(facturas);
    }

    @FXML
    private void infoButtonClicked() {
        InfoFacturaController info = new InfoFacturaController(infoFacturaBox.codFactura);
        // Add save listener
        info.setUpdateListener(_id -> {
            facturaPane.setVisible(false);
            loadFacturas(calendario.getCurrentDate());
        });
        // The title fills the lbl_factura_x pattern with the invoice code taken from the info box.
        EslyHotel.wrapper.loadSubController(info, new ControlUserData(600, String.format(Util.getLangString("lbl_factura_x"), infoFacturaBox.codFactura) , 604, "",1));
    }

}
