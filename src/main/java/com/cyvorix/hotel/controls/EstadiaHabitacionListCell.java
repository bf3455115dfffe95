/*
 * Renders each Estadia.Habitacion in a JavaFX list as a row loaded once from
 * EstadiaHabitacionListCell.fxml. The constructor builds that node and binds it to its own
 * controller. updateItem then refills the controller's labels for whichever item the reused cell
 * now holds, and shows the shared node.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.db.Estadia;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class EstadiaHabitacionListCell extends ListCell<Estadia.Habitacion>
{
    private Node node;

    private final EstadiaHabitacionListCellController controller;

    public EstadiaHabitacionListCell()
    {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("EstadiaHabitacionListCell.fxml"));
        controller = new EstadiaHabitacionListCellController();
        loader.setController(controller);
        try
        {
            // If loading fails, the error is only logged and node stays null. updateItem then
            // returns early, so the cell never gets a graphic.
            node = loader.load();
        } catch (IOException ex)
        {
            Logger.getLogger(HabitacionListCell.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void updateItem(Estadia.Habitacion _item, boolean _isEmpty)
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

        controller.loadEstadiaHabitacion(_item);

        setGraphic(node);
    }
}
