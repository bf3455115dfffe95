/*
 * Fills one list row for a stay: code, entry and estimated exit dates, room, client, rate,
 * reservation, room photo and, when present, a score. The fields are injected by the FXML load
 * done in EstadiaHuespedListCell, which must happen before loadEstadia.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Estadia;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

/**
 * FXML Controller class
 *
 */
public class EstadiaHuespedListCellController extends HBox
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
    @FXML
    HBox scoreBox;
    @FXML
    Label scoreLabel;
    @FXML
    Label obsLabel;    

    public void loadEstadia(Estadia _e)
    {
        codEstadiaLabel.setText(String.valueOf(_e.codEstadia));
        fechaEntradaLabel.setText(Util.getSTDateTime(_e.fechaEntrada));
        fechaSalidaLabel.setText(Util.getSTDateTime(_e.fechaSalidaEstimada));
        nombreHabitacionLabel.setText(_e.nombreHabitacion);
        nombreClienteLabel.setText(_e.nombreCliente);
        nombreTarifaLabel.setText(_e.nombreTarifa);
        // Reservation code 0 stands for no reservation, so the label is emptied instead of
        // printing a code.
        if (_e.codReservacion != 0)
        {
            reservacionLabel.setText(String.format(Util.getLangString("lbl_reservacion_x"), _e.codReservacion));
        }
        else
        {
            reservacionLabel.setText(null);
        }
        Util.loadImageFromImagePath(_e.foto, fotoImage, 48, Util.IMAGE_HABITACION, 48, false);

        // The score box is hidden for a score of 0 or less. Only positive scores show their value
        // and observation text.
        if (_e.score > 0)
        {
            scoreBox.setVisible(true);
            scoreLabel.setText(String.valueOf(_e.score));
            obsLabel.setText(_e.obsScore);
        }
        else
        {
            scoreBox.setVisible(false);
        }
    }    
}
