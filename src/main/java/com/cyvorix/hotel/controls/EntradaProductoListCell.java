/*
 * Shows each Producto of a stock entry in a ListView. It reuses the description FXML and
 * controller, filling the image, name and quantity through loadEntradaProducto, and reuses one
 * node per cell.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Producto;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class EntradaProductoListCell extends ListCell<Producto> {

    private final Node node;
    private final DescripcionListCellController controller = new DescripcionListCellController();

    public EntradaProductoListCell(){
        node = Util.getNodeFromFXMLNoRoot(controller, "DescripcionListCell.fxml");
    }

    @Override
    public void updateItem(Producto _item, boolean _isEmpty) {
        super.updateItem(_item, _isEmpty);

        if (_isEmpty) {
            setGraphic(null);
            return;
        }

        // Without a loaded node, non-empty items show no graphic.
        if (node == null) {
            return;
        }

        controller.loadEntradaProducto(_item);
        setGraphic(node);
    }
}
