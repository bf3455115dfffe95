/*
 * A list cell for order products. It loads OrdenProductoListCell.fxml once into a node bound to
 * its own controller. For each item it calls loadOrdenProducto and shows that node, and empty rows
 * get no graphic.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Orden;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class OrdenProductoListCell extends ListCell<Orden.Producto> {

    private final Node node;
    private final OrdenProductoListCellController controller;

    public OrdenProductoListCell() {
        controller = new OrdenProductoListCellController();
        node = Util.getNodeFromFXMLNoRoot(controller, "OrdenProductoListCell.fxml");
    }

    @Override
    public void updateItem(Orden.Producto _item, boolean _isEmpty) {
        super.updateItem(_item, _isEmpty);
        if (_isEmpty) {
            setGraphic(null);
            return;
        }
        // This is skipped when the layout produced no node.
        if (node == null) {
            return;
        }
        controller.loadOrdenProducto(_item);
        setGraphic(node);
    }

}
