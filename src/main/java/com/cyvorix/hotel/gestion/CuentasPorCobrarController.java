/*
 * Lists clients and, for the selected client, the pending invoices for the month chosen in the
 * month picker, with the client's details in a side panel. Selecting a client or changing the
 * month reloads the invoices. Selecting an invoice opens its detail screen, and that screen's
 * update callback reloads the same invoice list for the client who is selected at that moment.
 */
package com.cyvorix.hotel.gestion;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.FacturaListCell;
import com.cyvorix.hotel.controls.InfoClienteBoxController;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.MonthPickerController;
import com.cyvorix.hotel.db.Cliente;
import com.cyvorix.hotel.db.Factura;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.otros.InfoFacturaController;

import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class CuentasPorCobrarController extends AnchorPane {
    @FXML
    ListView<Cliente> clientesList;
    @FXML
    MonthPickerController monthPicker;
    @FXML
    AnchorPane calendarBox;
    @FXML
    ListView<Factura> facturasList;
    @FXML
    Label rightPanelLabel;
    @FXML
    InfoClienteBoxController infoClienteBox;

    public CuentasPorCobrarController(){
        if (Util.loadFXML(this, "CuentasPorCobrar.fxml")){
            initializeUI();
        }
    }

    private void initializeUI(){
        infoClienteBox.paneWidth = 315.0;
        ListViewHelper<Cliente> lvw = new ListViewHelper<>(clientesList);
        lvw.setSelectionListener(_itemData -> {
            // The month box stays hidden until a client is chosen, because invoices are only
            // loaded for one client.
            calendarBox.setVisible(true);
            loadCuentasPorCobrar(_itemData.codCliente, monthPicker.getCurrentMonth());
            loadInfoCliente(_itemData);
        });

        facturasList.setCellFactory(listView -> new FacturaListCell());
        ListViewHelper<Factura> lvwFacturas = new ListViewHelper<>(facturasList);
        // Opening an invoice needs only its code; the detail screen loads the rest.
        lvwFacturas.setSelectionListener(_itemData -> loadFactura(_itemData.codFactura));

        loadClientes();

        monthPicker.setDateSelectionListener(date -> {
            Cliente c = clientesList.getSelectionModel().getSelectedItem();
            // A month change with no client selected loads nothing.
            if (c == null) return;

            loadCuentasPorCobrar(c.codCliente, date);
        });

        monthPicker.loadToday();
    }

    private void loadFactura(int _codFactura){
        InfoFacturaController info = new InfoFacturaController(_codFactura);
        // Uses the client selected when the update arrives and the picker's current month, not the
        // values from when the invoice was opened.
        info.setUpdateListener(_id -> {
            Cliente c = clientesList.getSelectionModel().getSelectedItem();
            loadCuentasPorCobrar(c.codCliente, monthPicker.getCurrentMonth());
        });

        EslyHotel.wrapper.loadSubController(info, new ControlUserData(700,
                String.format(Util.getLangString("lbl_factura_x"), _codFactura), 702, "", 1));
    }

    private void loadInfoCliente(Cliente _c){
        rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
        infoClienteBox.loadCliente(_c);
        infoClienteBox.setVisible(true);
    }

    private void loadCuentasPorCobrar(int _codCliente, Date _date){
        ObservableList<Factura> facturas = FXCollections.observableArrayList();
        // Fills the observable list in place with the client's pending invoices for the month in
        // _date.
        data.getClienteFacturasPendientes(_codCliente, _date, facturas);
        facturasList.setItems(facturas);
    }

    private void loadClientes(){
        ObservableList<Cliente> clientes= FXCollections.observableArrayList();
        data.getClientes(clientes);
        clientesList.setItems(clientes);
    }
}
