/*
 * A list cell for orders. It keeps one OrdenListCellController and one node per cell and reloads
 * them for each item. Empty rows clear the graphic because cells are reused across rows.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Orden;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class OrdenListCell extends ListCell<Orden> {

    private final Node node;
    private final OrdenListCellController controller;

    public OrdenListCell() {
        controller = new OrdenListCellController();
        node = Util.getNodeFromFXMLNoRoot(controller, "OrdenListCell.fxml");
    }

    @Override
    public void updateItem(Orden _item, boolean _isEmpty) {
        super.updateItem(_item, _isEmpty);
        if (_isEmpty) {
            setGraphic(null);
            return;
        }
        // If no node was loaded, the non-empty item is left without a graphic.
        if (node == null) {
            return;
        }
        controller.loadInfoOrden(_item);
        setGraphic(node);
    }

}
