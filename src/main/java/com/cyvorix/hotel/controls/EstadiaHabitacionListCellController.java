/*
 * Fills the row widgets for one room of a stay. The fields are injected by the FXML load that
 * EstadiaHabitacionListCell runs with this object as controller, so loadEstadiaHabitacion only
 * works after that load.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Estadia;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class EstadiaHabitacionListCellController extends HBox
{
    @FXML
    ImageView fotoImage;
    @FXML
    Label nombreHabitacionLabel;
    @FXML
    Label fechaEntradaLabel;
    @FXML
    Label fechaSalidaLabel;
    @FXML
    Label tipoIngresoLabel;

    public void loadEstadiaHabitacion(Estadia.Habitacion _eh)
    {
        nombreHabitacionLabel.setText(_eh.nombreHabitacion);
        fechaEntradaLabel.setText(Util.getSTDateTime(_eh.fechaEntrada));
        // Without an actual departure time, the estimated one is shown instead, marked with a
        // leading "~ " to set it apart.
        if (_eh.fechaSalida != null)
        {
            fechaSalidaLabel.setText(Util.getSTDateTime(_eh.fechaSalida));
        }
        else
        {
            fechaSalidaLabel.setText(String.format("~ %s", Util.getSTDateTime(_eh.fechaSalidaEstimada)));
        }
        tipoIngresoLabel.setText(_eh.getNombreTipoIngreso());

        Util.loadImageFromImagePath(_eh.foto, fotoImage, 48, Util.IMAGE_HABITACION, 48, false);
    }    
}
