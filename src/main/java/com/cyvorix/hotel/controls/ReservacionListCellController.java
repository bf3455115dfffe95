/*
 * Fills a reservation row with the code, fechaEntrada and fechaSalida formatted by
 * Util.getSTDateTime, the room, client, tarifa and status names, and then a picture.
 * loadReservacion sets all the text first and ends with loadImage. Callers can also call loadImage
 * on its own to replace just the picture.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Reservacion;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class ReservacionListCellController extends HBox {

    @FXML
    ImageView fotoImage;
    @FXML
    Label codReservacionLabel, fechaEntradaLabel, fechaSalidaLabel,
            nombreHabitacionLabel, nombreClienteLabel, nombreTarifaLabel, nombreStatusLabel;

    public void loadReservacion(Reservacion _r) {
        // The numeric code is turned into text with String.valueOf before it is placed in the
        // label.
        codReservacionLabel.setText(String.valueOf(_r.codReservacion));
        fechaEntradaLabel.setText(Util.getSTDateTime(_r.fechaEntrada));
        fechaSalidaLabel.setText(Util.getSTDateTime(_r.fechaSalida));
        nombreHabitacionLabel.setText(_r.nombreHabitacion);
        nombreClienteLabel.setText(_r.nombreCliente);
        nombreTarifaLabel.setText(_r.nombreTarifa);
        // The status name comes from the reservation's getNombreStatus method.
        nombreStatusLabel.setText(_r.getNombreStatus());

        loadImage(_r.foto);
    }

    public void loadImage(String _filename) {
        // Passes Util.IMAGE_HABITACION where the product cells pass Util.IMAGE_PRODUCTO, and it
        // writes into the same fotoImage each time it is called.
        Util.loadImageFromImagePath(_filename, fotoImage, 
                48, 
                Util.IMAGE_HABITACION, 
                48
        );
    }

}
