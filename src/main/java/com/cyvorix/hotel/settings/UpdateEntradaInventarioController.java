/*
 * Builds an inventory entry. The user searches products, types a quantity and adds each product as
 * a row control in listaBox. Adding a product that is already listed increases that row's quantity
 * instead of adding a second row. Save writes the entry header and one line per row in one
 * transaction. After it succeeds, the screen goes back and the optional listener gets the new
 * entry code.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.IntegerTextField;
import com.cyvorix.hotel.controls.SimpleProductoListCell;
import com.cyvorix.hotel.db.Producto;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class UpdateEntradaInventarioController extends AnchorPane {
    @FXML TextField searchField;
    @FXML ListView<Producto> productosList;
    @FXML VBox listaBox;
    @FXML IntegerTextField cantidadField;
    @FXML TextField obsField;

    /**
     * This optional callback is set by the caller; if it stays null, nobody is notified after
     * save.
     */
    private EntradaUpdatedListener updateListener = null;

    public UpdateEntradaInventarioController() {
        if (Util.loadFXML(this,"UpdateEntradaInventario.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        productosList.setCellFactory(listView -> new SimpleProductoListCell());

        // Enter with an empty field does nothing, and any other Enter runs a search.
        searchField.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                if (searchField.getText().length() == 0) {return;}
                searchProductos(searchField.getText());
            }
        });

        searchField.requestFocus();
    }

    private void searchProductos(String _expression) {
        ObservableList<Producto> results = FXCollections.observableArrayList();
        data.getSearchProductos(_expression,results);
        productosList.setItems(results);
        // When there are results the first match is selected and focus moves to the quantity; with
        // none the list is emptied and focus stays in the search field.
        if (results.size()>0) {
            productosList.getSelectionModel().selectFirst();
            cantidadField.requestFocus();
        }

    }

    @FXML
    private void incluirButtonClicked() {
        Producto p = productosList.getSelectionModel().getSelectedItem();
        // With no product selected there is nothing to add.
        if (p==null) {return;}

        final int cantidad = cantidadField.getInteger();
        // A quantity of 0 is rejected by shaking the field.
        if (cantidad==0) {
            Util.shakeRequiredTextField(cantidadField,true);
            return;
        }

        boolean itemFound = false;
        // Each child of listaBox is cast to EntradaInventarioProductoListItemController, since
        // this method only adds that kind. For example, if product 7 is listed with 3 and 2 is
        // added, addCantidad(2) is called on that row.
        for (int i=0;i<listaBox.getChildren().size();i++) {
            EntradaInventarioProductoListItemController item = (EntradaInventarioProductoListItemController) listaBox.getChildren().get(i);
            if (item.getCodProducto()==p.codProducto) {
                item.addCantidad(cantidad);
                itemFound = true;
                break;
            }
        }

        if (!itemFound) {
            EntradaInventarioProductoListItemController item = new EntradaInventarioProductoListItemController();
            listaBox.getChildren().add(item);
            item.loadProductoDetails(p.codProducto,p.nombreProducto,p.foto,cantidad);
            // The listener captures this row, so its delete click removes exactly that row from
            // listaBox.
            item.setDeleteClickListener(_codProducto -> listaBox.getChildren().remove(item));
        }

        // Clears the quantity and selects the search text so that typing replaces it for the next
        // product.
        cantidadField.clear();
        searchField.selectAll();
        searchField.requestFocus();
    }

    @FXML
    private void saveButtonClicked() {
        // An entry needs at least one product row.
        if (listaBox.getChildren().size()==0) {
            Util.showFooterMessage("msg_un_producto_requerido",3,true);
            return;
        }

        data.beginTransaction();
        Transaction t = new Transaction("sp_insertentradainventario");
        // This call inserts the header, and the new entry code comes back in returnedValue.
        t.addInteger("_codentrada",0,true);
        t.addVarchar("_obs",obsField.getText());
        t.addVarchar("_login",data.currentUser);
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError,3,false);
            return;
        }

        int codEntrada = t.returnedValue;
        // One call is reused for every row; positions 1 and 2 match _codproducto and _cantidad in
        // the order added and are overwritten per row.
        t.prepareFunction("sp_insertentradainventarioproducto");
        t.addInteger("_codentrada",codEntrada,false);
        t.addInteger("_codproducto",0,false);
        t.addInteger("_cantidad",0,false);
        t.addVarchar("_login",data.currentUser);

        for (int i=0;i<listaBox.getChildren().size();i++) {
            EntradaInventarioProductoListItemController item = (EntradaInventarioProductoListItemController) listaBox.getChildren().get(i);
            t.replaceInteger(1,item.getCodProducto());
            t.replaceInteger(2,item.getCantidad());
            // Any failed line rolls back the header and every earlier line.
            if (!data.executeFunction(t)) {
                data.rollbackTransaction();
                Util.showFooterMessage(t.lastError,3,false);
                return;
            }
        }

        data.commitTransaction();
        Util.showFooterMessage("msg_operacion_ok",1,true);
        // Navigation goes back first, then the listener receives the code of the committed entry.
        Util.historyGoBack();
        if (updateListener!=null) {
            updateListener.Updated(codEntrada);
        }
    }

    public void setUpdateListener(EntradaUpdatedListener _listener) {
        updateListener = _listener;
    }

    public interface EntradaUpdatedListener {
        void Updated(int _codentrada);
    }

}
