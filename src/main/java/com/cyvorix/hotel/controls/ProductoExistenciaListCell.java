/*
 * A list cell for product stock. It builds ProductoExistenciaListCell.fxml once per cell and, for
 * every non-empty product, reloads it through loadProductoExistencia before showing it. Empty rows
 * set the graphic to null.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Producto;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class ProductoExistenciaListCell extends ListCell<Producto> {

    private final Node node;
    private final ProductoExistenciaListCellController controller;

    public ProductoExistenciaListCell() {
        controller = new ProductoExistenciaListCellController();
        node = Util.getNodeFromFXMLNoRoot(controller, "ProductoExistenciaListCell.fxml");
    }

    @Override
    public void updateItem(Producto _item, boolean _isEmpty) {
        super.updateItem(_item, _isEmpty);
        if (_isEmpty) {
            setGraphic(null);
            return;
        }
        // If no node was loaded, the row is skipped and no graphic is set.
        if (node == null) {
            return;
        }
        controller.loadProductoExistencia(_item);
        setGraphic(node);
    }

}
