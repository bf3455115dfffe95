/*
 * Shows each Caja.Operacion in a ListView. The session FXML is loaded once per cell into a
 * controller, and the controller is refilled for every new item while the same node stays in
 * place.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Caja;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class CajaOperacionListCell extends ListCell<Caja.Operacion> {

    private final Node node;
    private final CajaOperacionListCellController controller = new CajaOperacionListCellController();

    public CajaOperacionListCell() {
        node = Util.getNodeFromFXMLNoRoot(controller, "CajaOperacionListCell.fxml");
    }

    @Override
    public void updateItem(Caja.Operacion _item, boolean _isEmpty) {
        super.updateItem(_item, _isEmpty);

        if (_isEmpty) {
            setGraphic(null);
            return;
        }

        // When the FXML gave no node, a non-empty item is simply not drawn.
        if (node == null) {
            return;
        }

        controller.loadCajaOperacion(_item);
        setGraphic(node);
    }
}
