/*
 * Builds an invoice from sales picked out of a stay's or a client's sales, shows running totals,
 * and saves everything in one database transaction. The constructor loads the FXML and wires the
 * lists. With a nonzero stay code it fills the client, the stay, the default guest and the stay's
 * sales into ventasArray. loadCliente is the other entry point and loads a client's sales instead.
 * Ticking a sale recomputes totals over all ticked sales, and selecting a sale shows its products.
 * facturarButtonClicked creates the invoice, links each ticked sale, debits the client and updates
 * the balance; it rolls back on the first failure and otherwise commits, notifies the listener and
 * goes back.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.POSProductoListCell;
import com.cyvorix.hotel.controls.SimpleTotalRowController;
import com.cyvorix.hotel.controls.VentaListCell;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.Huesped;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.Venta;
import com.cyvorix.hotel.db.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class InsertEstadiaFacturaController extends AnchorPane {
    /**
     * A value of 0 means no stay: initializeUI then skips stay loading, and facturarButtonClicked
     * sends -1 for it.
     */
    private int codEstadia = 0;
    private int codCliente = 0;
    /**
     * Guest document put on the invoice. loadInfoHuesped sets it, while loadCliente and
     * removeHuespedButtonClicked reset it to null, which saves the invoice without a guest
     * document.
     */
    private String documento = null;
    
    @FXML ListView<Huesped> huespedesList;
    @FXML AnchorPane productosBox;
    @FXML Label rightPanelLabel;
    @FXML Label clienteLabel;
    @FXML Label estadiaLabel;
    @FXML Label huespedLabel;
    @FXML ListView<Venta> ventasList;
    @FXML ListView<Venta.Producto> productosList;
    /**
     * Backs ventasList. The isSelected flag on each Venta, set through its cell, decides which
     * sales are totalled and invoiced.
     */
    private ObservableList<Venta> ventasArray = FXCollections.observableArrayList();
    
    @FXML SimpleTotalRowController subtotalRow;
    @FXML SimpleTotalRowController totalRow;
    @FXML VBox subtotalesBox;
    @FXML TextField obsField;
    @FXML SimpleTotalRowController ventaSubtotalRow;
    @FXML VBox ventasSubtotalesBox;
    @FXML SimpleTotalRowController ventaTotalRow;
    @FXML Hyperlink huespedLink;
    
    /**
     * Called with the new invoice code, only after a successful commit.
     */
    private EslyHotel.UpdateCompleteListener invoiceUpdateListener = null;
    
    public InsertEstadiaFacturaController(int _codEstadia) {
        codEstadia = _codEstadia;
        // initializeUI runs only when loadFXML returns true, because it dereferences the @FXML
        // fields.
        if (Util.loadFXML(this, "InsertEstadiaFactura.fxml")) {
            initializeUI();
        }
    }
    
    private void initializeUI() {
        subtotalRow.loadTotalData(Util.getLangString("lbl_subtotal"), BigDecimal.ZERO);
        totalRow.loadTotalData(Util.getLangString("lbl_total"), BigDecimal.ZERO);
        subtotalRow.setStyleSmall();
        totalRow.setStyleSmall();
        
        ventaSubtotalRow.loadTotalData(Util.getLangString("lbl_subtotal"), BigDecimal.ZERO);
        ventaTotalRow.loadTotalData(Util.getLangString("lbl_total"), BigDecimal.ZERO);
        ventaSubtotalRow.setStyleSmall();
        ventaTotalRow.setStyleSmall();
        
        huespedesList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) { return; }
            loadInfoHuesped(newValue);
        });
        
        ventasList.setCellFactory((ListView<Venta> list) -> {
            VentaListCell cell = new VentaListCell(true);
            // Ticking or unticking any sale triggers a full recalculation of the invoice totals;
            // the id passed in is not used.
            cell.setVentaSelectedChanged((_id) -> { calculateSelectedVentasTotales(); });
            return cell;
        });
        
        ventasList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) { return; }
            showVentaProductos(newValue);
        });
        
        productosList.setCellFactory((ListView<Venta.Producto> list) -> new POSProductoListCell());
        
        ventasList.setItems(ventasArray);
        
        // With short-circuit evaluation, a stay code of 0 never reaches loadInfoEstadia. Sales are
        // loaded only when both the stay and its active room were found.
        if (codEstadia != 0 && loadInfoEstadia(codEstadia)) {
            loadVentasCliente();
        }
    }
    
    /**
     * Invoices a client directly. The guest link is disabled and documento is cleared, so no guest
     * document is sent.
     */
    public void loadCliente(int _codCliente, String _nombre) {
        codCliente = _codCliente;
        clienteLabel.setText(_nombre);
        huespedLink.setDisable(true);
        documento = null;
        data.getClienteVentas(_codCliente, ventasArray, true);
    }
    
    private void loadInfoCliente(ListItem _cliente) {
        codCliente = _cliente.codigo;
        clienteLabel.setText(_cliente.nombre);
    }
    
    /**
     * Returns true only when both the stay and its active room record load. Otherwise no label
     * changes and no sales are loaded.
     */
    private boolean loadInfoEstadia(int _codEstadia) {
        boolean returnValue = false;
        Estadia e = new Estadia();
        if (data.getEstadia(_codEstadia, e)) {
            Estadia.Habitacion eh = new Estadia.Habitacion();
            if (data.getEstadiaHabitacionActiva(_codEstadia, eh)) {
                codCliente = e.codCliente;
                clienteLabel.setText(e.nombreCliente);
                estadiaLabel.setText(String.format("%d (%s - %s)", _codEstadia, 
                        Util.getSTDateTime(eh.fechaEntrada),
                        Util.getSTDateTime(eh.fechaSalidaEstimada)));
                ObservableList<Huesped> huespedes = FXCollections.observableArrayList();
                data.getHuespedes(0, _codEstadia, huespedes);
                if (huespedes.size() > 0) {
                    // The first guest returned becomes the default guest; with no guests the guest
                    // label stays empty and documento keeps its value.
                    loadInfoHuesped(huespedes.get(0));
                }
                returnValue = true;
            }
        }
        return returnValue;
    }
    
    private void loadInfoHuesped(Huesped _h) {
        huespedLabel.setText(String.format("%s - %s %s", _h.documento, _h.nombres, _h.apellidos));
        documento = _h.documento;
    }
    
    private void loadVentasCliente() {
        data.getEstadiaVentas(codEstadia, ventasArray, true);
    }
    
    @FXML
    private void huespedLinkClicked() {
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("lbl_huespedes").toUpperCase());
        loadHuespedes();
        huespedesList.setVisible(true);
        huespedesList.requestFocus();
    }
    
    private void loadHuespedes() {
        // Clearing first fires the selection listener with null, which it ignores, so the list is
        // replaced without reloading a guest.
        huespedesList.getSelectionModel().clearSelection();
        ObservableList<Huesped> huespedes = FXCollections.observableArrayList();
        data.getHuespedes(0, codEstadia, huespedes);
        huespedesList.setItems(huespedes);
    }
    
    @FXML
    private void removeHuespedButtonClicked() {
        documento = null;
        huespedLabel.setText(null);
    }
    
    private void hidePanels() {
        huespedesList.setVisible(false);
        productosBox.setVisible(false);
    }
    
    @FXML
    private void facturarButtonClicked() {
        // Only ticked sales count; at least one is required before any database work starts.
        int ventas = 0;
        for (Venta v:ventasArray) {
            if (v.isSelected) ventas++;
        }
        if (ventas == 0) {
            Util.showFooterMessage("msg_una_venta_requerida", 2, true);
            return;
        }
        
        Transaction t = new Transaction("sp_updatefactura");
        // _codfactura goes in as 0 with the third argument true, and the code the function
        // produces is read back from t.returnedValue below.
        t.addInteger("_codfactura", 0, true);
        t.addInteger("_primercodfactura", data.codPrimeraFactura, false);
        t.addInteger("_codcliente", codCliente, false);
        t.addVarchar("_documento", documento);
        // A stay code of 0 is sent as -1 for invoices made from loadCliente.
        t.addInteger("_codestadia", (codEstadia == 0) ? -1 : codEstadia, false);
        t.addVarchar("_obs", obsField.getText());
        t.addVarchar("_login", data.currentUser);
        // Every step up to commitTransaction shares this transaction. Each failure rolls back
        // before returning, so an invoice is never left half linked or without its client
        // movement.
        data.beginTransaction();
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        
        int codFactura = t.returnedValue;
        
        // Update movimiento factura.
        t.prepareFunction("sp_insertfacturaventa");
        t.addInteger("_codfactura", codFactura, false);
        // _codventa starts as a 0 placeholder and is swapped for each ticked sale with
        // replaceInteger(1, ...). Index 1 is the second parameter added after prepareFunction, so
        // one prepared call is reused for every sale.
        t.addInteger("_codventa", 0, false);
        for (Venta v:ventasArray) {
            if (v.isSelected) {
                t.replaceInteger(1, v.codVenta);
                if (!data.executeFunction(t)) {
                    data.rollbackTransaction();
                    Util.showFooterMessage(t.lastError, 3, false);
                    return;
                }
            }
        }
        // End update movimiento factura
        
        // Update cliente saldo.
        // Insert movimiento cliente.
        BigDecimal totalFactura = data.getFacturaTotal(codFactura);
        // The total is read after all sales are linked, inside the open transaction. It becomes
        // the debit, with credit 0 and the note and payment references null.
        t.prepareFunction("sp_insertclientemovimiento");
        t.addInteger("_codcliente", codCliente, false);
        t.addInteger("_codfactura", codFactura, false);
        t.addNullInteger("_codnotadebito");
        t.addNullInteger("_codnotacredito");
        t.addNullInteger("_codpagocliente");
        t.addNumeric("_debe", totalFactura);
        t.addNumeric("_haber", BigDecimal.ZERO);
        t.addVarchar("_login", data.currentUser);
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        
        // Update cliente saldo
        t.prepareFunction("sp_updateclientesaldo");
        t.addInteger("codcliente", codCliente, false);
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        // End update cliente saldo
        
        data.commitTransaction();
        
        // The listener runs only after the commit has succeeded.
        if (invoiceUpdateListener != null) {
            invoiceUpdateListener.updateComplete(codFactura);
        }
        
        
        Util.historyGoBack();
    }
    
    /**
     * Fetches one sale's products. calcularTotales fills the sale's subtotal and total and
     * collects its taxes, and one row per tax is then built for the right panel.
     */
    private void showVentaProductos(Venta _v) {
        rightPanelLabel.setText(Util.getLangString("mnu_productos").toUpperCase());
        ObservableList<Venta.Producto> productos = FXCollections.observableArrayList();
        data.getEstadiaVentaProductos(_v.codVenta, productos);
        productosList.setItems(productos);
        
        List<Venta.Producto.Impuesto> impuestos = new ArrayList<>();
        _v.calcularTotales(productos, impuestos);
        ventaSubtotalRow.updateTotal(_v.subtotal);
        ventaTotalRow.updateTotal(_v.total);

        // Rows from the previously shown sale are removed before the new tax rows are added.
        ventasSubtotalesBox.getChildren().clear();
        for (Venta.Producto.Impuesto impuesto:impuestos) {
            SimpleTotalRowController row = new SimpleTotalRowController();
            row.setStyleSmall();
            row.loadImpuestoData(impuesto.siglas, impuesto.tasa, impuesto.total);
            ventasSubtotalesBox.getChildren().add(row);
        }
        productosBox.setVisible(true);
    }
    
    /**
     * Reloads each ticked sale's products from the database on every change. The subtotal adds
     * precio times cantidad, so a price of 10.00 with a quantity of 3 adds 30.00, and the total
     * adds each product's own total. Taxes are merged using Impuesto.equals through indexOf, so
     * two products with taxes of 1.50 and 2.00 that compare equal give one row of 3.50.
     */
    private void calculateSelectedVentasTotales() {
        BigDecimal subtotal = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
        ObservableList<Venta.Producto> productos = FXCollections.observableArrayList();
        List<Venta.Producto.Impuesto> impuestos = new ArrayList<>();
        for (Venta v:ventasArray) {
            if (!v.isSelected) { continue; }
            // The list is reused for each sale, so it is cleared first to keep an earlier sale's
            // products from being counted again.
            productos.clear();
            data.getEstadiaVentaProductos(v.codVenta, productos);

            for (int i = 0; i < productos.size(); i++) {
                Venta.Producto vp = productos.get(i);
                subtotal = subtotal.add(vp.precio.multiply(new BigDecimal(vp.cantidad)));
                total = total.add(vp.total);
                for (int j = 0; j < vp.impuestos.size(); j++) {
                    Venta.Producto.Impuesto vpi = vp.impuestos.get(j);
                    int impIndex = impuestos.indexOf(vpi);
                    Venta.Producto.Impuesto imp;
                    if (impIndex == -1) {
                        // A new object holds the running sum, so adding to imp.total never changes
                        // the product's own tax entry.
                        imp = new Venta.Producto.Impuesto();
                        imp.codImpuesto = vpi.codImpuesto;
                        imp.siglas = vpi.siglas;
                        imp.tasa = vpi.tasa;
                        imp.total = vpi.total;
                    } else {
                        imp = impuestos.get(impIndex);
                        imp.total = imp.total.add(vpi.total);
                        // Removing the entry and re-adding it below moves a merged tax to the
                        // end, so rows follow the order of their last update.
                        impuestos.remove(impIndex);
                    }
                    impuestos.add(imp);
                }
            }
        }
        subtotalRow.updateTotal(subtotal);
        totalRow.updateTotal(total);
        
        // Tax rows are rebuilt from scratch on every recalculation.
        subtotalesBox.getChildren().clear();
        for (Venta.Producto.Impuesto impuesto:impuestos) {
            SimpleTotalRowController row = new SimpleTotalRowController();
            row.setStyleSmall();
            row.loadImpuestoData(impuesto.siglas, impuesto.tasa, impuesto.total);
            subtotalesBox.getChildren().add(row);
        }
    }
    
    /**
     * Set by the caller; if it is never set, invoicing still saves and navigates back without a
     * notification.
     */
    public void setInvoiceUpdateListener(EslyHotel.UpdateCompleteListener _listener) {
        invoiceUpdateListener = _listener;
    }
}
