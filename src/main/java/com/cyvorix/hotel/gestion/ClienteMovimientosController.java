/*
 * Shows a client's account movements in a list, with a balance equal to total debits minus total
 * credits. Buttons open the client's payments, sales and invoices in the application's
 * sub-controller area. The constructor loads the FXML layout and only then sets up the list cells,
 * loads the data and applies permissions. The payments screen reloads the movements when it
 * reports an update.
 */
package com.cyvorix.hotel.gestion;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.MovimientoListCell;
import com.cyvorix.hotel.db.Cliente;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.operaciones.EstadiaFacturasController;
import com.cyvorix.hotel.operaciones.EstadiaVentasController;
import com.cyvorix.hotel.operaciones.PagosController;

import java.math.BigDecimal;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class ClienteMovimientosController extends AnchorPane {
    @FXML
    ListView<Cliente.Movimiento> movimientosList;
    @FXML
    Label saldoLabel;
    @FXML
    Button pagosButton;
    @FXML
    Button ventasButton;
    @FXML
    Button facturasButton;

    /**
     * Client code fixed at construction; every load and query on this screen uses it.
     */
    private final int codCliente;

    public ClienteMovimientosController(int _codCliente){
        codCliente = _codCliente;

        // initializeUI runs only when the layout loaded, because it uses the @FXML-injected
        // fields.
        if (Util.loadFXML(this, "ClienteMovimientos.fxml")){
            initializeUI();
        }
    }

    private void initializeUI(){
        movimientosList.setCellFactory(listView -> new MovimientoListCell());
        loadClienteMovimientos();
        showPermisos();
    }

    private void showPermisos(){
        // Each button is visible only when the user's permission set contains its code.
        ventasButton.setVisible(data.permisos.contains(204));
        pagosButton.setVisible(data.permisos.contains(205));
        facturasButton.setVisible(data.permisos.contains(214));
    }
    
    private void loadClienteMovimientos(){
        ObservableList<Cliente.Movimiento> movimientos = FXCollections.observableArrayList();
        
        // data.getClienteMovimientos fills the observable list in place before the list is shown.
        data.getClienteMovimientos(codCliente, movimientos);
        movimientosList.setItems(movimientos);
        
        BigDecimal totalDebe = BigDecimal.ZERO;
        BigDecimal totalHaber = BigDecimal.ZERO;
        for (Cliente.Movimiento m: movimientos
             ) {
            totalDebe = totalDebe.add(m.debe);
            totalHaber = totalHaber.add(m.haber);
        }
        // Movements with debe 100 and 50 and haber 30 give 150 - 30 = 120; an empty list gives
        // zero.
        saldoLabel.setText(Util.getSTNumberFormat(totalDebe.subtract(totalHaber)));
    }

    @FXML
    private void newButtonClicked(){
        // The client name is read on each click and passed, together with the localized screen
        // title, to loadSubController.
        String nombreCliente = data.getStringField(String.format("select nombrecliente from clientes where codcliente=%d" ,codCliente));
        PagosController pagos = new PagosController();
        // Reloads the movements and the balance whenever the payments screen reports a change, so
        // the saldo stays current.
        pagos.setUpdateCompleteListener(_id -> loadClienteMovimientos());
        pagos.setAllPagos(codCliente);
        EslyHotel.wrapper.loadSubController(pagos, new ControlUserData(700, nombreCliente, 701, Util.getLangString("mnu_pagos"), 1));
    }

    @FXML
    private void ventasButtonClicked(){
        String nombreCliente = data.getStringField(String.format("select nombrecliente from clientes where codcliente=%d" ,codCliente));
        EstadiaVentasController ventas = new EstadiaVentasController(0, codCliente);
        EslyHotel.wrapper.loadSubController(ventas, new ControlUserData(700, nombreCliente, 701, Util.getLangString("mnu_ventas"), 1));
    }

    @FXML
    private void facturasButtonClicked(){
        String nombreCliente = data.getStringField(String.format("select nombrecliente from clientes where codcliente=%d" ,codCliente));
        EstadiaFacturasController facturas = new EstadiaFacturasController(0, codCliente);
        EslyHotel.wrapper.loadSubController(facturas, new ControlUserData(700, nombreCliente, 701, Util.getLangString("lbl_facturas") , 1));
    }
}
