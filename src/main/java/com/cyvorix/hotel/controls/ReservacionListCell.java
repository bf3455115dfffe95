/*
 * A list cell for reservations. It loads ReservacionListCell.fxml with its own FXMLLoader and
 * binds a ReservacionListCellController before loading, so the controller's @FXML fields are
 * injected. One node is kept per cell and refilled for each non-empty reservation.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.db.Reservacion;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class ReservacionListCell extends ListCell<Reservacion> {

    private Node node;
    private final ReservacionListCellController controller;

    public ReservacionListCell() {
        // The FXML name is resolved relative to this class's package.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("ReservacionListCell.fxml"));
        controller = new ReservacionListCellController();
        loader.setController(controller);
        try {
            node = loader.load();
        } catch (IOException ex) {
            Logger.getLogger(HabitacionListCell.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void updateItem(Reservacion _item, boolean _isEmpty) {
        super.updateItem(_item, _isEmpty);
        if (_isEmpty) {
            setGraphic(null);
            return;
        }
        if (node == null) {
            return;
        }
        controller.loadReservacion(_item);
        setGraphic(node);
    }

}
