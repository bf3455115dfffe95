/*
 * Shows a two-list product picker. One list holds product initials, and the other holds the
 * restaurant products fetched for the chosen initial. Selecting an initial reloads the product
 * list. Selecting a product passes its product code to the registered listener. During
 * construction loadLetras selects the first initial, which fires the initial listener, so products
 * for that initial are already shown.
 */
package com.cyvorix.hotel.restaurante;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.SimpleProductoListCell;
import com.cyvorix.hotel.db.Producto;
import com.cyvorix.hotel.db.data;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class ProductoPickerController extends AnchorPane {
    @FXML ListView<Producto> productosList;
    @FXML ListView<String> letrasList;

    private EslyHotel.UpdateCompleteListener listener;

    public ProductoPickerController() {
        if (Util.loadFXML(this, "ProductoPicker.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        productosList.setCellFactory(listView -> new SimpleProductoListCell());
        ListViewHelper<Producto> lvwProductos = new ListViewHelper<>(productosList);
        lvwProductos.setSelectionListener(_itemData -> {
            // Without a registered listener a product selection does nothing.
            if (listener != null) {
                listener.updateComplete(_itemData.codProducto);
            }
        });

        letrasList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // A cleared selection fires the listener with null, which is ignored so the product
            // list stays as it is.
            if (newValue == null) return;
            loadProductos(newValue);
        });

        loadLetras();
    }

    private void loadProductos(String _letra) {
        ObservableList<Producto> productos = FXCollections.observableArrayList();
        data.getProductosRestaurante(_letra, productos);
        productosList.setItems(productos);
    }

    private void loadLetras() {
        ObservableList<String> letras = FXCollections.observableArrayList();
        data.getProductoRestauranteIniciales(letras);
        letrasList.setItems(letras);
        // With no initials nothing is selected and the product list stays empty.
        if (letras.size() > 0) {
            letrasList.getSelectionModel().selectFirst();
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setSelectionListener(EslyHotel.UpdateCompleteListener _listener) {
        this.listener = _listener;
    }
}
