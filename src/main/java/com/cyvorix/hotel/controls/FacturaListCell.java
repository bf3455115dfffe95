/*
 * Lists invoices by reusing one node built from FacturaListCell.fxml with its controller.
 * updateItem loads the current Factura into that controller. Empty cells get no graphic.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Factura;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class FacturaListCell extends ListCell<Factura>
{
    private final Node node;

    private final FacturaListCellController controller = new FacturaListCellController();

    public FacturaListCell()
    {
        node = Util.getNodeFromFXMLNoRoot(controller, "FacturaListCell.fxml");
    }

    @Override
    public void updateItem(Factura _item, boolean _isEmpty)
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

        controller.loadFactura(_item);

        setGraphic(node);
    }
}
