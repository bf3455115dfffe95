/*
 * Shows one stay as a self-loading VBox item. The constructor loads EstadiaHuespedItem.fxml with
 * this object as root and controller. loadEstadia copies a stay into the labels and remembers its
 * code, and the info button reports that code to the listener given through setInfoListener. The
 * listener and the stored code are the only state kept between calls.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Estadia;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class EstadiaHuespedItemController extends VBox
{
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

    /**
     * Code of the last stay loaded. It stays 0 until loadEstadia runs, so a click before then
     * reports 0.
     */
    private int codEstadia;

    private EslyHotel.UpdateCompleteListener listener;

    public EstadiaHuespedItemController()
    {
        Util.loadFXML(this, "EstadiaHuespedItem.fxml");
    }

    public void loadEstadia(Estadia _e)
    {
        codEstadia = _e.codEstadia;
        
        codEstadiaLabel.setText(String.valueOf(_e.codEstadia));
        fechaEntradaLabel.setText(Util.getSTDateTime(_e.fechaEntrada));
        fechaSalidaLabel.setText(Util.getSTDateTime(_e.fechaSalidaEstimada));
        nombreHabitacionLabel.setText(_e.nombreHabitacion);
        nombreClienteLabel.setText(_e.nombreCliente);
        nombreTarifaLabel.setText(_e.nombreTarifa);
        // A reservation code of 0 means the stay has none, so the label is cleared rather than
        // showing a number.
        if (_e.codReservacion != 0)
        {
            reservacionLabel.setText(String.format(Util.getLangString("lbl_reservacion_x"), _e.codReservacion));
        }
        else
        {
            reservacionLabel.setText(null);
        }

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

    @FXML
    private void infoButtonClicked()
    {
        if (listener != null)
        {
            listener.updateComplete(codEstadia);
        }
    }

    public void setInfoListener(EslyHotel.UpdateCompleteListener _listener)
    {
        listener = _listener;
    }
}
