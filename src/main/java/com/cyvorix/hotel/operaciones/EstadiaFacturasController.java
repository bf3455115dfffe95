/*
 * Lists invoices for either one client or one stay, depending on whether a nonzero client code was
 * given, and shows the selected invoice's details in a side pane. From here the user can register
 * a new invoice or open the full invoice screen. Both screens report back through listeners that
 * reload the list and forward the stay code to an optional update listener, so an outer screen can
 * refresh.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.FacturaListCell;
import com.cyvorix.hotel.controls.InfoFacturaBoxController;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.Factura;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.otros.InfoFacturaController;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class EstadiaFacturasController extends AnchorPane {
    private final int codEstadia;
    /**
     * A nonzero value switches both the invoice query and the new-invoice screen from the stay to
     * this client.
     */
    private final int codCliente;
    @FXML Label countLabel;
    @FXML ListView<Factura> facturasList;
    @FXML InfoFacturaBoxController infoFacturaBox;
    @FXML AnchorPane facturaPane;
    
    private EslyHotel.UpdateCompleteListener updateListener = null;
    
    public EstadiaFacturasController(int _codEstadia, int _codCliente){
        codEstadia = _codEstadia;
        codCliente = _codCliente;
        if(Util.loadFXML(this, "EstadiaFacturas.fxml"))
        {
            initializeUI();
        }
    }
    
    private void initializeUI(){
        infoFacturaBox.paneWidth = 480.0;
        
        // Selection is routed through ListViewHelper to loadFacturaDetails, which fills the info
        // box and reveals its pane.
        facturasList.setCellFactory(listView -> new FacturaListCell());
        ListViewHelper<Factura> lvwFacturas = new ListViewHelper<>(facturasList);
        lvwFacturas.setSelectionListener(new ListViewHelper.SelectionListener<Factura>(){
            @Override
            public void ListItemSelected(Factura _itemData) {
                loadFacturaDetails(_itemData);
            }
        });
        loadFacturas();
    }
    
    private void loadFacturas(){
        ObservableList facturas = FXCollections.observableArrayList();
        // Exactly one filter is passed and the other is 0: client 7 gives getFacturas(7, 0, ...),
        // while stay 42 with no client gives getFacturas(0, 42, ...).
        if(codCliente != 0)
        {
            data.getFacturas(codCliente, 0, facturas);
        } else {
            data.getFacturas(0, codEstadia, facturas);
        }
        // The whole list is replaced on each reload, and the count label follows its size.
        facturasList.setItems(facturas);
        Util.setCountLabel(countLabel, facturas.size());
    }
    
    private void loadFacturaDetails(Factura _f) {
        infoFacturaBox.loadFactura(_f);
        facturaPane.setVisible(true);
    }
    @FXML
    private void newButtonClicked(){
        InsertEstadiaFacturaController iFactura = new InsertEstadiaFacturaController(codEstadia);
        // After a new invoice is saved, the list is reloaded and the outer listener receives the
        // stay code.
        iFactura.setInvoiceUpdateListener(_id -> {
            loadFacturas();
            // Actualizando al control principal
            if(updateListener != null)
            {
                updateListener.updateComplete(codEstadia);
            }
        });
        if(codCliente != 0)
        {
            // In client mode the client's name is looked up to title the sub-screen, and it is
            // preset on the new invoice after that screen is loaded.
            String nombreCliente = data.getStringField(String.format("select nombrecliente from clientes where codcliente=%d", codCliente));
            EslyHotel.wrapper.loadSubController(iFactura, new ControlUserData(200, 
                    nombreCliente, 201,
                    Util.getLangString("btn_registrar_nueva_factura"), 1));
            iFactura.loadCliente(codCliente, nombreCliente);
        } else {
            EslyHotel.wrapper.loadSubController(iFactura, new ControlUserData(200, 
                    String.format(Util.getLangString("lbl_estadia_x"), codEstadia), 201,
                    Util.getLangString("btn_registrar_nueva_factura"), 1));
        }
    }
    private void hidePanels()
    {
        facturaPane.setVisible(false);
    }
    
    @FXML
    private void infoButtonClicked() {
        // Uses the code of the invoice last loaded into the info box, which is the current
        // selection.
        InfoFacturaController info = new InfoFacturaController(infoFacturaBox.codFactura);
        info.setUpdateListener(_id -> {
            // The details pane is hidden before reloading, because the invoice it shows may have
            // been changed by the info screen.
            hidePanels();
            loadFacturas();
            // Actualizando al control principal
            if(updateListener != null)
            {
                updateListener.updateComplete(codEstadia);
            }
        });
        EslyHotel.wrapper.loadSubController(info, new ControlUserData(200, 
            String.format(Util.getLangString("lbl_factura_x"), infoFacturaBox.codFactura), 201,
            "", 1));
    }
    public void setUpdateListener(EslyHotel.UpdateCompleteListener _listener)
    {
        updateListener = _listener;
    }
}
