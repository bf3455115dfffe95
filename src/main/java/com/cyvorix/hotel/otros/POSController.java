/*
 * Runs a point-of-sale screen that builds a list of product lines and saves it either as a plain
 * sale tied to a stay or as an invoice plus sale. A product search sets selectedProducto, and the
 * quantity and price fields then merge it into productosArray, which backs productosList and is
 * re-totalled by refreshTotales after each change. The right-hand panel shows one list or detail
 * box at a time, and every path that shows one first calls hidePanels. Both save paths read the
 * shared codEstadia, codCliente, documento and codOrden, run their stored-procedure calls inside
 * one database transaction that is rolled back on failure, then notify the registered listeners
 * and reset the form.
 */
package com.cyvorix.hotel.otros;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.InfoProductoBoxController;
import com.cyvorix.hotel.controls.InfoVentaProductoBoxController;
import com.cyvorix.hotel.controls.IntegerTextField;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.NumericTextField;
import com.cyvorix.hotel.controls.POSProductoListCell;
import com.cyvorix.hotel.controls.SearchEstadiaBoxController;
import com.cyvorix.hotel.controls.SimpleProductoListCell;
import com.cyvorix.hotel.controls.SimpleTotalRowController;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.Huesped;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Orden;
import com.cyvorix.hotel.db.Producto;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.Venta;
import com.cyvorix.hotel.db.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class POSController extends AnchorPane {

    /**
     * Zero means no stay is chosen. saveVentaButtonClicked refuses to save in that case, the
     * invoice procedure receives -1 instead, and saveVenta sends a null.
     */
    private int codEstadia = 0;
    /**
     * Customer for the invoice, set from the customer list, from loadCliente, or from the customer
     * of a loaded stay.
     */
    private int codCliente = 0;
    /**
     * Non-zero only after loadOrden. It makes saveVenta link the order to the new sale and fires
     * ordenCompleteListener, and it is reset to 0 after a successful save.
     */
    private int codOrden = 0;
    /**
     * Guest document sent with the sale and the invoice. It is null until a guest is chosen and
     * becomes an empty string after removeHuespedButtonClicked.
     */
    private String documento = null;
    /**
     * Product found by the last search and waiting for quantity and price. It is null after it is
     * added or when a new search starts, and then addProductoToList() does nothing.
     */
    private Producto selectedProducto;
    /**
     * Product code of the line last picked in productosList, which deleteButtonClicked uses to
     * remove that line.
     */
    private int selectedCodProducto = 0;
    /**
     * Line items of the current sale, bound as the items of productosList. addProductoToList
     * merges by product code, so a code appears in at most one line.
     */
    private ObservableList<Venta.Producto> productosArray = FXCollections.observableArrayList();

    @FXML ListView<ListItem> facturasList;
    @FXML TextField codigoField;
    @FXML Label clienteLabel;
    @FXML Hyperlink clienteLink;
    @FXML Label estadiaLabel;
    @FXML Hyperlink estadiaLink;
    @FXML Label huespedLabel;
    @FXML Hyperlink huespedLink;
    @FXML AnchorPane rightPanel;
    @FXML Label rightPanelLabel;
    @FXML ListView<Huesped> huespedesList;
    @FXML ListView<ListItem> clientesList;
    @FXML ListView<Producto> productosResultList;
    @FXML IntegerTextField cantidadField;
    @FXML NumericTextField precioField;
    @FXML ListView<Venta.Producto> productosList;
    @FXML Label impuestosLabel;
    @FXML VBox productoVentaBox;
    @FXML InfoVentaProductoBoxController productoVentaInfoBox;
    @FXML TextField obsField;
    @FXML Button ventaButton;
    @FXML InfoProductoBoxController infoProductoBox;
    @FXML VBox subtotalesBox;
    @FXML SimpleTotalRowController subtotalRow;
    @FXML SimpleTotalRowController totalRow;
    @FXML SearchEstadiaBoxController searchEstadiasBox;

    /**
     * saleUpdateListener receives codEstadia after either kind of save, invoiceUpdateListener only
     * after invoicing, and ordenCompleteListener receives codOrden.
     */
    private EslyHotel.UpdateCompleteListener saleUpdateListener = null;
    private EslyHotel.UpdateCompleteListener invoiceUpdateListener = null;
    private EslyHotel.UpdateCompleteListener ordenCompleteListener = null;

    public POSController() {
        if (Util.loadFXML(this, "POS.fxml"))
            initializeUI();
    }

    private void initializeUI() {
        infoProductoBox.paneWidth = 375;
        productoVentaInfoBox.paneWidth = 375;

        // ENTER in the code field runs the search, so a scanner that ends with ENTER looks up the
        // product directly.
        codigoField.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.ENTER)
                searchProducto();
        });

        // with a fixed price, ENTER on the quantity adds the product directly
        cantidadField.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.ENTER) {
                if (precioField.isDisable()) {
                    addProductoToList();
                    refreshTotales();
                } else {
                    precioField.selectAll();
                    precioField.requestFocus();
                }
            }
        });

        // ENTER on the price adds the selected product and re-totals the sale.
        precioField.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.ENTER) {
                addProductoToList();
                refreshTotales();
            }
        });

        // Each ListViewHelper routes a selection to a loader: a guest sets the guest label and
        // documento, and a customer sets only codCliente.
        ListViewHelper<Huesped> lvwHuesped = new ListViewHelper<>(huespedesList);
        lvwHuesped.setSelectionListener((Huesped _itemData) -> {
            loadInfoHuesped(_itemData);
        });

        ListViewHelper<ListItem> lvwCliente = new ListViewHelper<>(clientesList);
        lvwCliente.setSelectionListener((ListItem _itemData) -> {
            loadInfoCliente(_itemData);
        });

        productosResultList.setCellFactory((ListView<Producto> view) -> {
            return new SimpleProductoListCell();
        });
        // Picking one of several search results makes it the product being entered.
        ListViewHelper<Producto> lvwProResult = new ListViewHelper<>(productosResultList);
        lvwProResult.setSelectionListener((Producto _itemData) -> {
            selectProducto(_itemData);
        });

        productosList.setCellFactory((ListView<Venta.Producto> view) -> {
            return new POSProductoListCell();
        });
        ListViewHelper<Venta.Producto> lvwProd = new ListViewHelper<>(productosList);
        // Picking a sale line opens its detail box and remembers its code for deletion.
        lvwProd.setSelectionListener((Venta.Producto _itemData) -> {
            showInfoProductoVenta(_itemData);
        });

        // A stay chosen in the search box becomes codEstadia only if loadInfoEstadia succeeds,
        // which requires an active room.
        searchEstadiasBox.setEstadiaSelectedListener((int _id) -> {
            if (loadInfoEstadia(_id))
                codEstadia = _id;
        });

        ListViewHelper<ListItem> lvwFacturas = new ListViewHelper<>(facturasList);
        // Picking a recent invoice opens its detail screen in the main wrapper, titled with the
        // invoice code.
        lvwFacturas.setSelectionListener((ListItem _itemData) ->
            EslyHotel.wrapper.loadSubController(new InfoFacturaController(_itemData.codigo), new ControlUserData(600, String.format(Util.getLangString("lbl_factura_x"), _itemData.codigo),
                603, "", 1)));

        // Binding the shared list means every add, remove or clear on productosArray shows up in
        // the view without a manual refresh.
        productosList.setItems(productosArray);

        // Totals start at zero until the first line is added.
        subtotalRow.loadTotalData(Util.getLangString("lbl_subtotal"), BigDecimal.ZERO);
        totalRow.loadTotalData(Util.getLangString("lbl_total"), BigDecimal.ZERO);
        subtotalRow.setStyleSmall();
        totalRow.setStyleSmall();
        loadClientes();
        loadUltimasFacturas();
    }

    /**
     * Used when the screen is opened for a known stay. On success it disables the customer and
     * stay links, and removeEstadiaButtonClicked checks the disabled stay link before it drops the
     * stay.
     */
    public void loadEstadia(int _codEstadia) {
        if (loadInfoEstadia(_codEstadia)) {
            codEstadia = _codEstadia;
            clienteLink.setDisable(true);
            estadiaLink.setDisable(true);
        }
    }

    /**
     * It fixes the customer and disables the sale button, so only invoicing is left, and
     * facturarButtonClicked does not require a stay.
     */
    public void loadCliente(int _codCliente, String _nombre) {
        codCliente = _codCliente;
        clienteLabel.setText(_nombre);
        clienteLink.setDisable(true);
        estadiaLink.setDisable(true);
        huespedLink.setDisable(true);
        ventaButton.setDisable(true);
    }

    /**
     * Choosing a customer from the list changes only the customer. The stay and guest stay as they
     * were.
     */
    private void loadInfoCliente(ListItem _cliente) {
        codCliente = _cliente.codigo;
        clienteLabel.setText(_cliente.nombre);
    }

    /**
     * Adds only order products whose codStatus is 3, each with quantity 1. For example, two such
     * rows for the same product merge into one line with cantidad 2, priced at the later row's
     * price.
     */
    public void loadOrden(int _codOrden) {
        codOrden = _codOrden;
        ObservableList<Orden.Producto> ps = FXCollections.observableArrayList();
        data.getOrdenProductos(_codOrden, ps);
        for (Orden.Producto p:ps)
            if (p.codStatus == 3)
                addProductoToList(p.codProducto, p.nombreProducto, p.foto, 1, p.precio);
        refreshTotales();
    }

    /**
     * An empty code is ignored. One match is selected at once, several matches are listed for
     * picking, and none leaves every panel hidden with nothing selected.
     */
    private void searchProducto() {
        if (codigoField.getText().length() == 0)
            return;
        ObservableList<Producto> results = FXCollections.observableArrayList();
        data.searchProductos(codigoField.getText(), results);
        hidePanels();
        selectedProducto = null;
        if (results.size() == 1)
            selectProducto(results.get(0));
        else
            if (results.size() > 0) {
                rightPanelLabel.setText(Util.getLangString("mnu_productos").toUpperCase());
                productosResultList.setItems(results);
                productosResultList.setVisible(true);
                productosResultList.requestFocus();
            }
    }

    @FXML
    private void searchButtonClicked() {
        searchProducto();
    }

    @FXML
    private void addButtonClicked() {
        addProductoToList();
        refreshTotales();
    }

    /**
     * Takes quantity and price from the entry fields, then clears them and returns focus to the
     * code field for the next product.
     */
    private void addProductoToList() {
        if (selectedProducto == null)
            return;
        addProductoToList(selectedProducto.codProducto, selectedProducto.nombreProducto, selectedProducto.foto,
                cantidadField.getInteger(), precioField.getBigDecimal());
        selectedProducto = null;
        cantidadField.clear();
        precioField.clear();
        codigoField.clear();
        codigoField.requestFocus();
    }

    /**
     * An existing line is found by indexOf with a Venta.Producto built from the code alone.
     * Quantity is added and price is replaced. For example, a line of 2 at 10 plus 3 at 12 becomes
     * 5 at 12, and then taxes and the line total are recomputed.
     */
    private void addProductoToList(int _codProducto, String _nombreProducto, String _foto, int _cantidad, BigDecimal _precio) {
        int index = productosArray.indexOf(new Venta.Producto(_codProducto));
        Venta.Producto vp;
        if (index == -1) {
            vp = new Venta.Producto(_codProducto);
            vp.nombreProducto = _nombreProducto;
            vp.foto = _foto;
            // A new line starts with an empty tax list for refreshImpuestos to fill.
            vp.impuestos = new ArrayList<>();
        } else
            vp = productosArray.get(index);
        vp.cantidad += _cantidad;
        vp.precio = _precio;
        vp.refreshImpuestos();
        vp.refreshTotal();
        // re-add so the list view shows the updated item
        if (index != -1)
            productosArray.remove(index);
        productosArray.add(vp);
    }

    /**
     * The price field is editable only for products flagged servicio. Other products keep their
     * catalog price, and the disabled field lets ENTER on the quantity add them directly. Quantity
     * defaults to 1 and takes the focus.
     */
    private void selectProducto(Producto _p) {
        selectedProducto = _p;
        precioField.setDisable(!_p.servicio);
        precioField.setBigDecimal(_p.precio);
        showInfoProducto();
        precioField.selectAll();
        cantidadField.setInteger(1);
        cantidadField.selectAll();
        cantidadField.requestFocus();
    }

    private void showInfoProducto() {
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
        infoProductoBox.loadProducto(selectedProducto);
        infoProductoBox.setVisible(true);
    }

    private void showInfoProductoVenta(Venta.Producto _vp) {
        selectedCodProducto = _vp.codProducto;
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
        productoVentaInfoBox.loadVentaProducto(_vp);
        productoVentaBox.setVisible(true);
    }

    /**
     * Fills the customer list once, sorted by name. Each ListItem carries the code and the name.
     */
    private void loadClientes() {
        ObservableList<ListItem> clientes = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codcliente, nombrecliente from clientes order by nombrecliente", clientes);
        clientesList.setItems(clientes);
    }

    /**
     * Hides every right-panel view and its title, so that only the view shown next is visible.
     */
    private void hidePanels() {
        rightPanelLabel.setText(null);
        huespedesList.setVisible(false);
        clientesList.setVisible(false);
        productosResultList.setVisible(false);
        infoProductoBox.setVisible(false);
        productoVentaBox.setVisible(false);
        searchEstadiasBox.setVisible(false);
    }

    @FXML
    private void huespedLinkClicked() {
        // The guest list is reloaded for the current codEstadia each time the link is clicked.
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("lbl_huespedes").toUpperCase());
        loadHuespedes();
        huespedesList.setVisible(true);
        huespedesList.requestFocus();
    }

    @FXML
    private void clienteLinkClicked() {
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("mnu_clientes").toUpperCase());
        clientesList.setVisible(true);
    }

    @FXML
    private void deleteButtonClicked() {
        // Removes the line matching the last picked code, then hides its detail box and re-totals.
        productosArray.remove(new Venta.Producto(selectedCodProducto));
        hidePanels();
        refreshTotales();
    }

    private void loadHuespedes() {
        huespedesList.getSelectionModel().clearSelection();
        ObservableList<Huesped> huespedes = FXCollections.observableArrayList();
        data.getHuespedes(0, codEstadia, huespedes);
        huespedesList.setItems(huespedes);
    }

    /**
     * Succeeds only when the stay exists and has an active room. Then the stay's customer replaces
     * the current one, the label shows the stay code with entry and estimated exit times, and the
     * first guest, if any, becomes the guest. Otherwise nothing changes and false is returned.
     */
    private boolean loadInfoEstadia(int _codEstadia) {
        boolean returnValue = false;
        Estadia e = new Estadia();
        if (data.getEstadia(_codEstadia, e)) {
            Estadia.Habitacion eh = new Estadia.Habitacion();
            if (data.getEstadiaHabitacionActiva(_codEstadia, eh)) {
                codCliente = e.codCliente;
                clienteLabel.setText(e.nombreCliente);
                estadiaLabel.setText(String.format("%d (%s - %s)", _codEstadia, Util.getSTDateTime(eh.fechaEntrada), Util.getSTDateTime(eh.fechaSalidaEstimada)));
                ObservableList<Huesped> huespedes = FXCollections.observableArrayList();
                data.getHuespedes(0, _codEstadia, huespedes);
                if (huespedes.size() > 0)
                    loadInfoHuesped(huespedes.get(0));
                returnValue = true;
            }
        }
        return returnValue;
    }

    private void loadInfoHuesped(Huesped _h) {
        huespedLabel.setText(String.format("%s - %s %s", _h.documento, _h.nombres, _h.apellidos));
        documento = _h.documento;
    }

    /**
     * Totals come from a throwaway Venta: calcularTotales fills its subtotal and total and adds
     * one entry to impuestos for each tax.
     */
    private void refreshTotales() {
        Venta temp = new Venta();
        List<Venta.Producto.Impuesto> impuestos = new ArrayList<>();
        temp.calcularTotales(productosArray, impuestos);
        subtotalRow.updateTotal(temp.subtotal);
        totalRow.updateTotal(temp.total);
        // The tax rows are rebuilt on every call, so the old ones are cleared first to keep them
        // from stacking.
        subtotalesBox.getChildren().clear();
        for (Venta.Producto.Impuesto impuesto:impuestos) {
            SimpleTotalRowController row = new SimpleTotalRowController();
            row.setStyleSmall();
            row.loadImpuestoData(impuesto.siglas, impuesto.tasa, impuesto.total);
            subtotalesBox.getChildren().add(row);
        }
    }

    @FXML
    private void removeHuespedButtonClicked() {
        // The guest is cleared to an empty string, not null, and that value is what the next save
        // sends.
        documento = "";
        huespedLabel.setText(null);
    }

    @FXML
    private void removeEstadiaButtonClicked() {
        // A stay fixed by the stay's own screens stays loaded.
        if (estadiaLink.isDisable())
            return;
        codEstadia = 0;
        estadiaLabel.setText(null);
        // Clearing the stay also clears the guest.
        removeHuespedButtonClicked();
    }

    @FXML
    private void estadiaLinkClicked() {
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("lbl_buscar_estadias").toUpperCase());
        searchEstadiasBox.setVisible(true);
    }

    /**
     * A sale without an invoice needs a stay and at least one line. On success it notifies the
     * sale listener, then the order listener, and resets codOrden so the next sale is not linked
     * to that order.
     */
    @FXML
    private void saveVentaButtonClicked() {
        if (codEstadia == 0) {
            Util.showFooterMessage("msg_requerido", 2, true);
            return;
        }
        if (productosArray.size() == 0) {
            Util.showFooterMessage("msg_un_producto_requerido", 2, true);
            return;
        }
        data.beginTransaction();
        if (!saveVenta(0)) {
            data.rollbackTransaction();
            return;
        }
        data.commitTransaction();
        if (saleUpdateListener != null)
            saleUpdateListener.updateComplete(codEstadia);
        if (codOrden != 0) {
            if (ordenCompleteListener != null)
                ordenCompleteListener.updateComplete(codOrden);
            codOrden = 0;
        }
        Util.showFooterMessage("msg_operacion_ok", 1, true);
        clearForm();
    }

    @FXML
    private void facturarButtonClicked() {
        // Unlike a plain sale, invoicing needs no stay, only at least one line.
        if (productosArray.size() == 0) {
            Util.showFooterMessage("msg_un_producto_requerido", 2, true);
            return;
        }
        data.beginTransaction();
        // sp_updatefactura is called with invoice code 0 and returns the new invoice number in
        // returnedValue. An error message is shown and the transaction is rolled back if the call
        // fails.
        Transaction t = new Transaction("sp_updatefactura");
        t.addInteger("_codfactura", 0, true);
        t.addInteger("_primercodfactura", data.codPrimeraFactura, false);
        t.addInteger("_codcliente", codCliente, false);
        t.addVarchar("_documento", documento);
        t.addInteger("_codestadia", codEstadia == 0 ? -1 : codEstadia, false);
        t.addVarchar("_obs", obsField.getText());
        t.addVarchar("_login", data.currentUser);
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        int newFactura = t.returnedValue;
        // The sale is written in the same transaction as the invoice, so if any line fails the
        // invoice is rolled back too.
        if (!saveVenta(newFactura)) {
            data.rollbackTransaction();
            return;
        }
        data.commitTransaction();
        if (saleUpdateListener != null)
            saleUpdateListener.updateComplete(codEstadia);
        if (invoiceUpdateListener != null)
            invoiceUpdateListener.updateComplete(codEstadia);
        if (codOrden != 0) {
            if (ordenCompleteListener != null)
                ordenCompleteListener.updateComplete(codOrden);
            codOrden = 0;
        }
        Util.showFooterMessage("msg_operacion_ok", 1, true);
        clearForm();
        // The recent invoice list is reloaded so the new invoice appears.
        loadUltimasFacturas();
    }

    /**
     * Inserts the sale header, then each line followed by its taxes, reusing one Transaction
     * through prepareFunction. It returns false at the first failure and leaves the rollback to
     * the caller. For example, two lines with one tax each make five calls, or six when codOrden
     * is set.
     */
    private boolean saveVenta(int _codFactura) {
        Transaction t = new Transaction("sp_insertventa");
        t.addInteger("_codventa", 0, true);
        if (codEstadia == 0)
            t.addNullInteger("_codestadia");
        else
            t.addInteger("_codestadia", codEstadia, false);
        t.addVarchar("_documento", documento);
        // The sale is marked invoiced exactly when an invoice number was passed.
        t.addBoolean("_facturada", _codFactura != 0);
        if (_codFactura != 0)
            t.addInteger("_codfactura", _codFactura, false);
        else
            t.addNullInteger("_codfactura");
        t.addVarchar("_login", data.currentUser);
        if (!data.executeFunction(t)) {
            // Only a header failure shows its error here.
            Util.showFooterMessage(t.lastError, 3, false);
            return false;
        }
        int newVenta = t.returnedValue;
        for (int i = 0; i < productosArray.size(); i++) {
            Venta.Producto p = productosArray.get(i);
            t.prepareFunction("sp_insertventaproducto");
            t.addInteger("_codventa", newVenta, false);
            t.addInteger("_codproducto", p.codProducto, false);
            t.addNumeric("_precio", p.precio);
            t.addInteger("_cantidad", p.cantidad, false);
            t.addNumeric("_totalimpuestos", p.totalImpuestos);
            if (!data.executeFunction(t))
                return false;
            if (p.impuestos.size() > 0)
                for (int j = 0; j < p.impuestos.size(); j++) {
                    Venta.Producto.Impuesto pi = p.impuestos.get(j);
                    t.prepareFunction("sp_insertventaproductoimpuesto");
                    t.addInteger("_codventa", newVenta, false);
                    t.addInteger("_codproducto", p.codProducto, false);
                    t.addInteger("_codimpuesto", pi.codImpuesto, false);
                    t.addNumeric("_tasa", pi.tasa);
                    t.addNumeric("_total", pi.total);
                    if (!data.executeFunction(t))
                        return false;
                }
        }
        // Links the source order to the new sale inside the same transaction.
        if (codOrden != 0) {
            t.prepareFunction("sp_updateordenventa");
            t.addInteger("_codorden", codOrden, false);
            t.addInteger("_codventa", newVenta, false);
            t.addVarchar("_login", data.currentUser);
            if (!data.executeFunction(t))
                return false;
        }
        return true;
    }

    /**
     * Resets the lines, entry fields, notes and selection, but keeps the stay, customer and guest
     * in place for the next sale.
     */
    private void clearForm() {
        productosArray.clear();
        codigoField.clear();
        hidePanels();
        obsField.clear();
        selectedCodProducto = 0;
        selectedProducto = null;
        refreshTotales();
    }

    public void setSaleUpdateListener(EslyHotel.UpdateCompleteListener _listener) {
        saleUpdateListener = _listener;
    }

    public void setInvoiceUpdateListener(EslyHotel.UpdateCompleteListener _listener) {
        invoiceUpdateListener = _listener;
    }

    public void setOrdenCompleteListener(EslyHotel.UpdateCompleteListener _listener) {
        ordenCompleteListener = _listener;
    }

    /**
     * Lists recent invoices for the logged-in user only.
     */
    private void loadUltimasFacturas() {
        ObservableList<ListItem> facturas = FXCollections.observableArrayList();
        data.getUltimasFacturasPOS(data.currentUser, facturas);
        facturasList.setItems(facturas);
    }

}
