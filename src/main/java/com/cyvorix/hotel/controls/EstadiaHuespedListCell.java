/*
 * Displays each Estadia in a list through one node built at construction from
 * EstadiaHuespedListCell.fxml with its controller. updateItem reloads that controller with the
 * cell's current item and shows the node. It shows nothing for empty cells or when the node could
 * not be built.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Estadia;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class EstadiaHuespedListCell extends ListCell<Estadia>
{
    private EstadiaHuespedListCellController controller = null;

    private Node node;

    public EstadiaHuespedListCell()
    {
        controller = new EstadiaHuespedListCellController();
        node = Util.getNodeFromFXMLNoRoot(controller, "EstadiaHuespedListCell.fxml");
    }

    @Override
    public void updateItem(Estadia _item, boolean _isEmpty)
    {
        super.updateItem(_item, _isEmpty);

        if (_isEmpty)
        {
            setGraphic(null);
            return;
        }
        if (node == null)
        {
            return;
        }

        controller.loadEstadia(_item);

        setGraphic(node);
    }
}
