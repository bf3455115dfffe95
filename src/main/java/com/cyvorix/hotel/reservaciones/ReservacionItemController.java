/*
 * A button that shows a reservation or stay code with a "days, guests" summary, stores that code
 * as its user data, and takes its style id from the record's status or closed flag.
 */
package com.cyvorix.hotel.reservaciones;

import com.cyvorix.hotel.Util;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class ReservacionItemController extends Button {
    @FXML Label codigoLabel;
    @FXML Label detailsLabel;

    public ReservacionItemController() {
        Util.loadFXML(this, "ReservacionItem.fxml");
    }

    public void loadDetails(int _codReservacion, int _dias, int _huespedes, int _status) {
        // The code is kept as user data so handlers can tell which record this button stands for.
        setUserData(_codReservacion);

        codigoLabel.setText(String.valueOf(_codReservacion));

        // For 3 days and 2 guests this gives "3" + lbl_d_dias + " 2" + lbl_h_huespedes.
        detailsLabel.setText(String.format("%d%s %d%s", _dias, Util.getLangString("lbl_d_dias"), _huespedes, Util.getLangString("lbl_h_huespedes")));

        // Status 1 is yellow, 2 green, 4 gray; any other status leaves the style id unchanged.
        switch (_status) {
            case 1:
                setId("standardYellow");
                break;
            case 2:
                setId("standardGreen");
                break;
            case 4:
                setId("standardGray");
                break;
        }
    }

    public void loadEstadiaDetails(int _codEstadia, int _dias, int _huespedes, boolean _cerrada) {
        setUserData(_codEstadia);

        codigoLabel.setText(String.valueOf(_codEstadia));

        detailsLabel.setText(String.format("%d%s %d%s", _dias, Util.getLangString("lbl_d_dias"), _huespedes, Util.getLangString("lbl_h_huespedes")));

        // Both branches set opacity and id, so a closed stay shows dimmed to 60% and gray while an
        // open one shows fully opaque and green.
        if (_cerrada) {
            setOpacity(0.6);
            setId("standardGray");
        } else {
            setOpacity(1.0);
            setId("standardGreen");
        }
    }
}
