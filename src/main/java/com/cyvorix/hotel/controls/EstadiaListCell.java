/*
 * Shows each Estadia in a list through a single node built at construction from
 * EstadiaListCell.fxml, using a field-initialised controller. updateItem refills that controller
 * for each item and clears the graphic for empty cells.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Estadia;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class EstadiaListCell extends ListCell<Estadia>
{
    private final Node node;

    private final EstadiaListCellController controller = new EstadiaListCellController();

    public EstadiaListCell()
    {
        node = Util.getNodeFromFXMLNoRoot(controller, "EstadiaListCell.fxml");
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
