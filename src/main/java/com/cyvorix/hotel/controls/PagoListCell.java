/*
 * A list cell for payments. It keeps one PagoListCellController and its layout node per cell and
 * refills them for each non-empty payment. Empty rows drop the graphic, so a reused cell does not
 * show an old payment.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Pago;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class PagoListCell extends ListCell<Pago> {

    private final Node node;
    private final PagoListCellController controller;

    public PagoListCell() {
        controller = new PagoListCellController();
        node = Util.getNodeFromFXMLNoRoot(controller, "PagoListCell.fxml");
    }

    @Override
    public void updateItem(Pago _item, boolean _isEmpty) {
        super.updateItem(_item, _isEmpty);
        if (_isEmpty) {
            setGraphic(null);
            return;
        }
        // If no node was loaded, the payment is skipped.
        if (node == null) {
            return;
        }
        controller.loadPago(_item);
        setGraphic(node);
    }

}
