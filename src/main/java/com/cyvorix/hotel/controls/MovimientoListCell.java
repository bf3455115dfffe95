/*
 * A list cell for client movements. It loads its FXML layout once per cell, then refills that same
 * node through MovimientoListCellController for each item the list hands it.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Cliente;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class MovimientoListCell extends ListCell<Cliente.Movimiento> {

    private final Node node;
    private final MovimientoListCellController controller;

    public MovimientoListCell() {
        controller = new MovimientoListCellController();
        node = Util.getNodeFromFXMLNoRoot(controller, "MovimientoListCell.fxml");
    }

    @Override
    public void updateItem(Cliente.Movimiento _item, boolean _isEmpty) {
        super.updateItem(_item, _isEmpty);
        if (_isEmpty) {
            setGraphic(null);
            return;
        }
        // If no node was loaded, the item is not shown and the graphic is left as it is.
        if (node == null) {
            return;
        }
        controller.loadMovimiento(_item);
        setGraphic(node);
    }

}
