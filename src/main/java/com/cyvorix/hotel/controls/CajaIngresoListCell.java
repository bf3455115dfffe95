/*
 * Shows each Caja.Ingreso in a ListView. The income FXML is loaded once per cell into a dedicated
 * controller, whose labels are refilled and whose node is reused each time the cell receives a new
 * item.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Caja;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class CajaIngresoListCell extends ListCell<Caja.Ingreso> {

    private final Node node;
    private final CajaIngresoListCellController controller = new CajaIngresoListCellController();

    public CajaIngresoListCell() {
        node = Util.getNodeFromFXMLNoRoot(controller, "CajaIngresoListCell.fxml");
    }

    @Override
    public void updateItem(Caja.Ingreso _item, boolean _isEmpty) {
        super.updateItem(_item, _isEmpty);

        if (_isEmpty) {
            setGraphic(null);
            return;
        }

        // When loading yielded no node, a non-empty item is left without a graphic instead of
        // failing.
        if (node == null) {
            return;
        }

        controller.loadCajaIngreso(_item);
        setGraphic(node);
    }
}
