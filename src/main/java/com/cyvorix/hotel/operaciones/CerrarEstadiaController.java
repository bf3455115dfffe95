/*
 * Summarizes a stay before closing it: the stay's info box, rows for total sales, payments and the
 * resulting debt, and buttons to the stay's payments, sales and invoices screens, each visible
 * only when the user holds a matching permission code. Closing asks for confirmation first, and
 * only the OK handler calls sp_cerrarestadia in a transaction, then notifies the closed listener
 * and goes back.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.InfoEstadiaBoxController;
import com.cyvorix.hotel.controls.SimpleTotalRowController;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class CerrarEstadiaController extends AnchorPane {
    private final int codEstadia;
    @FXML InfoEstadiaBoxController estadiaBox;
    @FXML VBox totalesBox;
    @FXML Button pagosButton;
    @FXML Button ventasButton;
    @FXML Button facturasButton;
    
    /**
     * Sales minus payments, set in showTotales; it is zero until totals are loaded.
     */
    private BigDecimal deuda = BigDecimal.ZERO;
    
    private EslyHotel.UpdateCompleteListener closedListener;
    
    public CerrarEstadiaController(int _codEstadia){
        codEstadia = _codEstadia;
        if(Util.loadFXML(this, "CerrarEstadia.fxml"))
        {
            initializeUI();
        }
    }
    
    private void initializeUI(){
        estadiaBox.paneWidth = 380;
        Estadia e = new Estadia();
        // If the stay cannot be read, the box stays empty, but totals and permissions are still
        // shown.
        if(data.getEstadia(codEstadia, e))
        {
            estadiaBox.loadEstadia(e);
        }
        showTotales();
        showPermisos();
    }
    
    private void showTotales(){
        // Each amount becomes its own row, appended to totalesBox in the order sales, payments,
        // debt.
        BigDecimal ventas = data.getTotalEstadiaVentas(codEstadia);
        BigDecimal pagos = data.getTotalEstadiaPagos(codEstadia);
        SimpleTotalRowController row;
        
        row = new SimpleTotalRowController();
        row.loadTotalData(Util.getLangString("lbl_total_ventas"), ventas);
        totalesBox.getChildren().add(row);

        row = new SimpleTotalRowController();
        row.loadTotalData(Util.getLangString("lbl_menos_pagos"), pagos);
        totalesBox.getChildren().add(row);

        // For example, sales of 150.00 and payments of 100.00 give a debt of 50.00; overpayment
        // yields a negative value.
        deuda = ventas.subtract(pagos);
        row = new SimpleTotalRowController();
        row.loadTotalData(Util.getLangString("lbl_deuda"), deuda);
        totalesBox.getChildren().add(row);
    }
    @FXML
    private void cerrarButtonClicked()
    {
        // cerrarEstadia runs only from the OK listener registered here, so nothing is closed
        // unless the user confirms.
        EslyHotel.wrapper.showConfirmBox(Util.getLangString("msg_esta_seguro"));
        EslyHotel.wrapper.setConfirmOKClicked(new EslyHotel.ClickListener(){
            @Override
            public void Clicked() {
               cerrarEstadia();
            }
        });
    }
    private void cerrarEstadia(){
        Transaction t = new Transaction("sp_cerrarestadia");
        t.addInteger("_codestadia", codEstadia, false);
        t.addVarchar("_login", data.currentUser);
        
        data.beginTransaction();
        // Failure rolls back, shows the database error and leaves the screen open; success
        // commits, passes the stay code to the listener and navigates back.
        if(!data.executeFunction(t))
        {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
        } else {
            data.commitTransaction();
            if(closedListener != null)
            {
                closedListener.updateComplete(codEstadia);
            }
            Util.historyGoBack();
        }        
    }
    @FXML
    private void pagosButtonClicked(){
        // setEstadia binds the payments screen to this stay before it is pushed as a sub-screen.
        PagosController pagos = new PagosController();
        pagos.setEstadia(codEstadia);
        EslyHotel.wrapper.loadSubController(pagos, new ControlUserData(200, 
                String.format(Util.getLangString("lbl_estadia_x"), codEstadia), 201,
                Util.getLangString("mnu_pagos"), 1));
    }
    @FXML
    private void ventasButtonClicked(){
        // A client code of 0 makes the sales screen list this stay's sales rather than a client's.
        EstadiaVentasController ventas = new EstadiaVentasController(codEstadia, 0);
        EslyHotel.wrapper.loadSubController(ventas, new ControlUserData(200, 
                String.format(Util.getLangString("lbl_estadia_x"), codEstadia), 201,
                Util.getLangString("mnu_ventas"), 1));
    }
    @FXML
    private void facturasButtonClicked(){
        // Same convention: client 0 makes the invoices screen list invoices by stay.
        EstadiaFacturasController facturas = new EstadiaFacturasController(codEstadia, 0);
        EslyHotel.wrapper.loadSubController(facturas, new ControlUserData(200, 
                String.format(Util.getLangString("lbl_estadia_x"), codEstadia), 201,
                Util.getLangString("lbl_facturas"), 1));
    }
    public void setClosedListener(EslyHotel.UpdateCompleteListener _listener)
    {
        closedListener = _listener;
    }
    
    private void showPermisos() {
        // Each button's visibility depends on one permission code in data.permisos, and a hidden
        // button cannot be clicked.
        ventasButton.setVisible(data.permisos.contains(204));
        pagosButton.setVisible(data.permisos.contains(205));
        facturasButton.setVisible(data.permisos.contains(214));
    }
}
