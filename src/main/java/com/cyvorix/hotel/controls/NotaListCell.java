/*
 * A list cell for notes. It builds one layout per cell from NotaListCell.fxml and, for each
 * non-empty item, refills it through NotaListCellController. Empty rows drop the graphic, so a
 * reused cell does not keep an old note.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Nota;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class NotaListCell extends ListCell<Nota> {

    private final Node node;
    private final NotaListCellController controller;

    public NotaListCell() {
        controller = new NotaListCellController();
        node = Util.getNodeFromFXMLNoRoot(controller, "NotaListCell.fxml");
    }

    @Override
    public void updateItem(Nota _item, boolean _isEmpty) {
        super.updateItem(_item, _isEmpty);
        if (_isEmpty) {
            setGraphic(null);
            return;
        }
        // If no node was loaded, the item is skipped.
        if (node == null) {
            return;
        }
        controller.loadNota(_item);
        setGraphic(node);
    }

}
