/*
 * Shows each Caja.Egreso in a ListView. Each cell loads the egreso FXML once into its own
 * controller, then refills that controller and reuses the same node whenever the cell is given a
 * new item.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Caja;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class CajaEgresoListCell extends ListCell<Caja.Egreso> {

    private final Node node;
    private final CajaEgresoListCellController controller = new CajaEgresoListCellController();

    public CajaEgresoListCell() {
        node = Util.getNodeFromFXMLNoRoot(controller, "CajaEgresoListCell.fxml");
    }

    @Override
    public void updateItem(Caja.Egreso _item, boolean _isEmpty) {
        super.updateItem(_item, _isEmpty);

        if (_isEmpty) {
            setGraphic(null);
            return;
        }

        // A null node means the FXML produced no view, so non-empty items get no graphic from this
        // cell.
        if (node == null) {
            return;
        }

        controller.loadCajaEgreso(_item);
        setGraphic(node);
    }
}
