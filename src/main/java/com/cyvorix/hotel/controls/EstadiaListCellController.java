/*
 * Populates one stay row without score details: code, entry date, estimated exit date, room,
 * client, rate, reservation and room photo. The fields are set by the FXML load in
 * EstadiaListCell, so loadEstadia must only be called after it.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Estadia;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class EstadiaListCellController extends HBox
{
    @FXML
    ImageView fotoImage;
    @FXML
    Label codEstadiaLabel;
    @FXML
    Label fechaEntradaLabel;
    @FXML
    Label fechaSalidaLabel;
    @FXML
    Label nombreHabitacionLabel;
    @FXML
    Label nombreClienteLabel;
    @FXML
    Label nombreTarifaLabel;
    @FXML
    Label reservacionLabel;

    public void loadEstadia(Estadia _e)
    {
        codEstadiaLabel.setText(String.valueOf(_e.codEstadia));
        fechaEntradaLabel.setText(Util.getSTDateTime(_e.fechaEntrada));
        fechaSalidaLabel.setText(Util.getSTDateTime(_e.fechaSalidaEstimada));
        nombreHabitacionLabel.setText(_e.nombreHabitacion);
        nombreClienteLabel.setText(_e.nombreCliente);
        nombreTarifaLabel.setText(_e.nombreTarifa);
        // A code of 0 marks a stay without a reservation, and the label is then cleared. Otherwise
        // the localised lbl_reservacion_x pattern is filled with the code.
        if (_e.codReservacion != 0)
        {
            reservacionLabel.setText(String.format(Util.getLangString("lbl_reservacion_x"), _e.codReservacion));
        }
        else
        {
            reservacionLabel.setText(null);
        }
        Util.loadImageFromImagePath(_e.foto, fotoImage, 48, Util.IMAGE_HABITACION, 48, false);

    }    
}
