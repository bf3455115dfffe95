/*
 * Builds the kitchen screen by loading pending order products from the data layer into a list and
 * adding one item card per product to a flow pane. Each card's ready callback reloads the whole
 * list, so a product disappears once its status update succeeds.
 */
package com.cyvorix.hotel.restaurante;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Orden;
import com.cyvorix.hotel.db.data;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

public class CocinaController extends AnchorPane {
    @FXML FlowPane ordenesPane;

    public CocinaController() {
        if (Util.loadFXML(this, "Cocina.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        loadOrdenesPendientes();
    }

    private void loadOrdenesPendientes() {
        // Clearing first keeps a reload from showing the same cards twice.
        ordenesPane.getChildren().clear();
        ObservableList<Orden.Producto> productos = FXCollections.observableArrayList();
        data.getCocinaOrdenesPendientes(productos);
        for (Orden.Producto op : productos) {
            CocinaOrdenItemController item = new CocinaOrdenItemController();
            item.setReadyListener(_id -> loadOrdenesPendientes());
            item.loadOrdenProducto(op);
            ordenesPane.getChildren().add(item);
        }
    }
}
