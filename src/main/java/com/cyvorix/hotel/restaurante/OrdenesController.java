/*
 * Runs the restaurant orders screen. A list of tables with their orders, optionally filtered by
 * user name, drives a list of the selected order's products. A right-hand panel switches between
 * order details, a product editor and a product picker, and hidePanels runs before each one is
 * shown so only one is visible. Picking a product adds it to the selected order, and creates the
 * order first when the table has none (order code 0). Save, delete, close and POS actions each
 * reload the affected list after a successful write.
 */
package com.cyvorix.hotel.restaurante;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.OrdenListCell;
import com.cyvorix.hotel.controls.OrdenProductoListCell;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Orden;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.otros.POSController;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class OrdenesController extends AnchorPane {
    /**
     * Passed to getMesasWithOrdenes as the filter. When it is null the POS button is shown and the
     * POS sub-screen gets menu code 802 instead of 804.
     */
    private final String username;

    @FXML ListView<Orden> ordenesList;
    @FXML ListView<Orden.Producto> ordenProductosList;
    @FXML Label rightPanelLabel;
    @FXML VBox infoOrdenBox;
    @FXML Label mesaLabel;
    @FXML Label fechaLabel;
    @FXML Label statusLabel;
    @FXML Label countLabel;
    @FXML VBox productoBox;
    @FXML Label fechaProductoLabel;
    @FXML TextField obsField;
    @FXML ListView<ListItem> statusList;
    @FXML ProductoPickerController productoPicker;
    @FXML Button posButton;
    @FXML Button cerrarButton;

    /**
     * Kept as a field because addProductoToOrden uses it to reselect a newly created order after
     * the reload.
     */
    private ListViewHelper<Orden> lvwOrdenes;

    public OrdenesController(String _user) {
        username = _user;
        if (Util.loadFXML(this, "Ordenes.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        ordenesList.setCellFactory(listView -> new OrdenListCell());
        lvwOrdenes = new ListViewHelper<>(ordenesList);
        // An order selection clears the right panel, shows the order details and reloads its
        // product list.
        lvwOrdenes.setSelectionListener(_itemData -> {
            hidePanels();
            loadInfoOrden(_itemData);
            loadOrdenProductos(_itemData.codOrden);
        });

        ordenProductosList.setCellFactory(listView -> new OrdenProductoListCell());
        ListViewHelper<Orden.Producto> lvwProductos = new ListViewHelper<>(ordenProductosList);
        lvwProductos.setSelectionListener(_itemData -> loadInfoOrdenProducto(_itemData));

        // The picker reports the chosen product's code, which is added to the currently selected
        // order.
        productoPicker.setSelectionListener(_id -> addProductoToOrden(_id));

        loadOrdenes();
        loadProductoStatus();
        posButton.setVisible(username == null);
    }

    /**
     * Expects an order row to be selected. Both inserts run inside one database transaction, so if
     * adding the product fails, a newly created order is rolled back along with it.
     */
    private void addProductoToOrden(int _codProducto) {
        Orden o = ordenesList.getSelectionModel().getSelectedItem();
        int codOrden = o.codOrden;
        boolean mustRefresh = false;
        // One Transaction object is reused: prepareFunction switches it to each stored function in
        // turn.
        Transaction t = new Transaction("");

        data.beginTransaction();
        // Code 0 marks a table without an order. The order is inserted first, with _codorden
        // flagged as the returned value, and the new code is read back from returnedValue.
        if (codOrden == 0) {
            mustRefresh = true;
            t.prepareFunction("sp_insertrestauranteorden");
            t.addInteger("_codorden", 0, true);
            t.addInteger("_codmesa", o.codMesa, false);
            t.addVarchar("_login", data.currentUser);
            if (!data.executeFunction(t)) {
                data.rollbackTransaction();
                Util.showFooterMessage(t.lastError, 3, false);
                return;
            }
            codOrden = t.returnedValue;
        }

        t.prepareFunction("sp_insertrestauranteordenproducto");
        t.addInteger("_codorden", codOrden, false);
        t.addInteger("_codproducto", _codProducto, false);
        t.addVarchar("_login", data.currentUser);
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }

        data.commitTransaction();
        // A new order changes the table list, so the orders are reloaded and the entry with the
        // new code is selected again. Otherwise only the product list needs refreshing.
        if (mustRefresh) {
            hidePanels();
            loadOrdenes();
            lvwOrdenes.selectItem(new Orden(codOrden));
        } else {
            loadOrdenProductos(codOrden);
        }
    }

    private void loadInfoOrden(Orden _o) {
        rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
        // Details are filled only for a real order. For a table without one, the info box stays
        // hidden from the earlier hidePanels call.
        if (_o.codOrden != 0) {
            mesaLabel.setText(_o.nombreMesa);
            statusLabel.setText(Util.getNombreStatusOrden(_o.codStatus));
            Util.setLabelAuthData(fechaLabel, _o.fechaRegistro, _o.loginRegistro, _o.fechaEdicion, _o.loginEdicion);

            infoOrdenBox.setVisible(true);
            // Closing is disabled for an order already in status 2, and POS is disabled once the
            // order has a sale code.
            cerrarButton.setDisable(_o.codStatus == 2); // cerrado
            posButton.setDisable(_o.codVenta != 0);
        }
    }
    
    private void loadInfoOrdenProducto(Orden.Producto _po) {
        hidePanels();
        rightPanelLabel.setText(_po.nombreProducto.toUpperCase());
        Util.setLabelAuthData(fechaProductoLabel, _po.fechaRegistro, _po.loginRegistro, _po.fechaEdicion, _po.loginEdicion);

        obsField.setText(_po.obs);
        // Selects the status entry using a ListItem built from the product's status code with an
        // empty name.
        statusList.getSelectionModel().select(new ListItem(_po.codStatus, ""));
        productoBox.setVisible(true);
    }

    private void loadOrdenProductos(int _codOrden) {
        // Drops the old product selection before the list is replaced with the new order's
        // products.
        ordenProductosList.getSelectionModel().clearSelection();
        ObservableList<Orden.Producto> productos = FXCollections.observableArrayList();
        data.getOrdenProductos(_codOrden, productos);
        ordenProductosList.setItems(productos);
        Util.setCountLabel(countLabel, productos.size());
    }

    private void loadOrdenes() {
        ObservableList<Orden> mesas = FXCollections.observableArrayList();
        data.getMesasWithOrdenes(username, mesas);
        ordenesList.setItems(mesas);
    }

    private void hidePanels() {
        rightPanelLabel.setText(null);
        infoOrdenBox.setVisible(false);
        productoBox.setVisible(false);
        productoPicker.setVisible(false);
    }

    @FXML
    private void addButtonClicked() {
        hidePanels();
        // The panels are hidden even when no order is selected; the picker opens only for a
        // selected order.
        if (ordenesList.getSelectionModel().getSelectedItem() == null) return;
        rightPanelLabel.setText(Util.getLangString("btn_agregar_productos").toUpperCase());
        productoPicker.setVisible(true);
        productoPicker.requestFocus();
    }

    @FXML
    private void saveButtonClicked() {
        // Expects a product and a status to be selected. The product list is reloaded from the
        // order code stored on the product.
        Orden.Producto op = ordenProductosList.getSelectionModel().getSelectedItem();
        ListItem item = statusList.getSelectionModel().getSelectedItem();
        Transaction t = new Transaction("sp_updaterestauranteordenproducto");
        t.addInteger("_codordenproducto", op.codOrdenProducto, false);
        t.addVarchar("_obs", obsField.getText());
        t.addInteger("_codstatus", item.codigo, false);
        t.addVarchar("_login", data.currentUser);
        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        hidePanels();
        loadOrdenProductos(op.codOrden);
    }

    @FXML
    private void deleteButtonClicked() {
        // Deletes the selected product line by its code and then reloads the products of that
        // product's order.
        Orden.Producto op = ordenProductosList.getSelectionModel().getSelectedItem();
        Transaction t = new Transaction("sp_deleteordenproducto");
        t.addInteger("_codordenproducto", op.codOrdenProducto, false);
        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        hidePanels();
        loadOrdenProductos(op.codOrden);
    }

    private void loadProductoStatus() {
        ObservableList<ListItem> status = FXCollections.observableArrayList();
        // Status codes 1 to 4, each with its display name, for the product editor's status list.
        for (int i = 1; i <= 4; i++) {
            status.add(new ListItem(i, Util.getNombreStatusOrdenProducto(i)));
        }
        statusList.setItems(status);
    }

    @FXML
    private void cerrarButtonClicked() {
        Orden o = ordenesList.getSelectionModel().getSelectedItem();
        // Closing is refused while any product of the order has a status below 3. For example, a
        // product still in status 2 blocks it and shows a warning instead.
        if (data.doesRecordExist(String.format("select 1 from restaurante_ordenes_productos where codorden=%d and codstatus < 3", o.codOrden))) {
            Util.showFooterMessage("msg_items_despachado_continuar", 2, true);
            return;
        }
        // The close action is registered as the confirm callback before the box is shown, so it
        // runs only when the user confirms. Afterwards the orders are reloaded and the first one
        // is selected.
        EslyHotel.wrapper.setConfirmOKClicked(() -> {
            Transaction t = new Transaction("sp_cerrarorden");
            t.addInteger("_codorden", o.codOrden, false);
            t.addVarchar("_login", data.currentUser);
            if (!data.executeFunction(t)) {
                Util.showFooterMessage(t.lastError, 3, false);
                return;
            }
            Util.showFooterMessage("msg_operacion_ok", 1, true);
            hidePanels();
            loadOrdenes();
            ordenesList.getSelectionModel().selectFirst();
        });
        EslyHotel.wrapper.showConfirmBox(Util.getLangString("msg_esta_seguro"));
    }

    @FXML
    private void posButtonClicked() {
        Orden o = ordenesList.getSelectionModel().getSelectedItem();
        POSController pos = new POSController();
        // When the POS finishes the order, the order list is reloaded and the first entry is
        // selected.
        pos.setOrdenCompleteListener(_id -> {
            hidePanels();
            loadOrdenes();
            ordenesList.getSelectionModel().selectFirst();
        });
        EslyHotel.wrapper.loadSubController(pos, new ControlUserData(
            800, Util.getLangString("mnu_restaurante"),
            username == null ? 802 : 804, Util.getLangString("mnu_punto_venta"),
            1
        ));
        // The order is loaded into the POS after the sub-controller has been loaded.
        pos.loadOrden(o.codOrden);
    }
}
