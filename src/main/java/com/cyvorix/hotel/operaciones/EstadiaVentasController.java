/*
 * Lists sales for either one client or one stay. When a sale is selected, it shows the sale's
 * products, subtotal, one row per tax and the total, plus an invoice link if the sale was
 * invoiced. A new sale is entered in the point-of-sale screen, which is preset with the client or
 * the stay. Its save listener reloads the list and forwards the stay code to an optional update
 * listener.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.POSProductoListCell;
import com.cyvorix.hotel.controls.SimpleTotalRowController;
import com.cyvorix.hotel.controls.VentaListCell;
import com.cyvorix.hotel.db.Venta;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.otros.InfoFacturaController;
import com.cyvorix.hotel.otros.POSController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class EstadiaVentasController extends AnchorPane {
    private final int codEstadia;
    private final int codCliente;
    @FXML ListView<Venta> ventasList;
    @FXML ListView<Venta.Producto> productosList;
    @FXML Label countLabel;
    @FXML HBox facturaBox;
    @FXML Label facturaLabel;
    @FXML SimpleTotalRowController subtotalRow;
    @FXML SimpleTotalRowController totalRow;
    @FXML VBox totalesBox;
    @FXML VBox subtotalesBox;
    @FXML VBox detailsBox;
    
    /**
     * Invoice of the most recently selected invoiced sale. Selecting a sale that is not invoiced
     * leaves it unchanged and only hides the invoice box.
     */
    private int codFacturaSeleccionada = 0;
    
    public EstadiaVentasController(int _codEstadia, int _codCliente){
        codEstadia = _codEstadia;
        codCliente = _codCliente;
        if(Util.loadFXML(this, "EstadiaVentas.fxml"))
        {
            initializeUI();
        }
    }
    
    private void initializeUI(){
        ventasList.setCellFactory(listView -> new VentaListCell(false));
        ventasList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // Replacing the items in loadVentas can clear the selection and fire this listener
            // with null, which is ignored.
            if(newValue == null) return;
            showVentaProductos(newValue);
            productosList.getSelectionModel().clearSelection();
        });
        productosList.setCellFactory(listView -> new POSProductoListCell());
        // Both rows start at zero and are only updated, not rebuilt, when a sale is selected.
        subtotalRow.loadTotalData(Util.getLangString("lbl_subtotal"), BigDecimal.ZERO);
        totalRow.loadTotalData(Util.getLangString("lbl_total"), BigDecimal.ZERO);
        loadVentas();
    }
    @FXML
    private void newButtonClicked(){
        POSController pos = new POSController();
        pos.setSaleUpdateListener(_id -> {
            loadVentas();
            if(updateListener != null)
            {
                updateListener.updateComplete(codEstadia);
            }
        });
        EslyHotel.wrapper.loadSubController(pos, new ControlUserData(200, 
                String.format(Util.getLangString("lbl_estadia_x"), codEstadia), 201,
                Util.getLangString("mnu_ventas"), 1));
        if(codCliente != 0)
        {
            String nombreCliente = data.getStringField(String.format("select nombrecliente from clientes where codcliente=%d", codCliente));
            // The POS screen is shown first and then bound to the client, or to this stay when the
            // client code is 0.
            pos.loadCliente(codCliente, nombreCliente);
        } else {
            pos.loadEstadia(codEstadia);
        }
    }
    
    private void loadVentas() {
        ObservableList<Venta> ventas = FXCollections.observableArrayList();
        // Client 0 means stay mode, so stay 42 with client 0 reads getEstadiaVentas(42, ...); any
        // nonzero client reads that client's sales instead.
        if(codCliente != 0)
        {
            data.getClienteVentas(codCliente, ventas, false);
        } else {
            data.getEstadiaVentas(codEstadia, ventas, false);
        }
        ventasList.setItems(ventas);
        Util.setCountLabel(countLabel, ventas.size());
    }
    
    private void showVentaProductos(Venta _v)
    {
        facturaBox.setVisible(_v.facturada);
        if(_v.facturada)
        {
            facturaLabel.setText(String.format(Util.getLangString("lbl_factura_x"), _v.codFactura));
            codFacturaSeleccionada = _v.codFactura;
        }
        ObservableList<Venta.Producto> productos = FXCollections.observableArrayList();
        // Products are read from the database by sale code each time a sale is selected; nothing
        // is cached.
        data.getEstadiaVentaProductos(_v.codVenta, productos);
        productosList.setItems(productos);
        
        List<Venta.Producto.Impuesto> impuestos = new ArrayList<>();
        // calcularTotales fills impuestos and sets the sale's subtotal and total, which the next
        // lines read, so it must run before the rows are updated.
        _v.calcularTotales(productos, impuestos);
        
        subtotalRow.updateTotal(_v.subtotal);
        totalRow.updateTotal(_v.total);
        
        // Cleared first so tax rows from a previously selected sale don't pile up; one row is then
        // added per tax entry.
        subtotalesBox.getChildren().clear();
        for(Venta.Producto.Impuesto impuesto : impuestos){
            SimpleTotalRowController row = new SimpleTotalRowController();
            row.loadImpuestoData(impuesto.siglas, impuesto.tasa, impuesto.total);
            subtotalesBox.getChildren().add(row);
        }
        totalesBox.setVisible(true);
        detailsBox.setVisible(true);
    }
    @FXML
    private void infoButtonClicked()
    {
        // Opens whatever invoice code was last stored; if no invoiced sale has been selected yet,
        // it is 0.
        InfoFacturaController info = new InfoFacturaController(codFacturaSeleccionada);
        EslyHotel.wrapper.loadSubController(info, new ControlUserData(200, 
                String.format(Util.getLangString("lbl_factura_x"), codFacturaSeleccionada), 201,
                "", 1));
    }
    
    private EslyHotel.UpdateCompleteListener updateListener = null;
    public void setUpdateListener(EslyHotel.UpdateCompleteListener _listener)
    {
        updateListener = _listener;
    }
    
}
