/*
 * Renders rooms in a list with one node loaded from HabitacionListCell.fxml at construction.
 * updateItem writes the room name, status text and status style directly into the controller's
 * fields, and asks the controller only to load the photo.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.db.Habitacion;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class HabitacionListCell extends ListCell<Habitacion>
{
    private Node node;

    private final HabitacionListCellController controller;

    public HabitacionListCell()
    {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("HabitacionListCell.fxml"));
        controller = new HabitacionListCellController();
        loader.setController(controller);
        try
        {
            // An IOException is logged and leaves node null. updateItem then returns before
            // touching the controller, whose injected fields would be unset.
            node = loader.load();
        } catch (IOException ex)
        {
            Logger.getLogger(HabitacionListCell.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void updateItem(Habitacion _item, boolean _isEmpty)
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
        controller.descripcionLabel.setText(_item.nombreHabitacion);
        controller.statusLabel.setText(_item.getNombreStatus());
        controller.statusLabel.setStyle(_item.getStatusStyleColor());
        controller.loadImage(_item.foto);

        setGraphic(node);
    }

}
