/*
 * Shows one open/close session of a register. The opening column holds the opening date-time and
 * login plus the opening balance. The closing column carries the same data only once the session
 * is closed.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Caja;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class CajaOperacionListCellController extends AnchorPane {

    @FXML
    Label aperturaLabel;
    @FXML
    Label cierreLabel;
    @FXML
    Label saldoAperturaLabel;
    @FXML
    Label saldoCierreLabel;

    public void loadCajaOperacion(Caja.Operacion _op) {
        // The "\r\n" puts the date-time and the login on separate lines inside one label.
        aperturaLabel.setText(String.format("%s\r\n%s",
                Util.getSTDateTime(_op.fechaApertura), _op.loginApertura));
        saldoAperturaLabel.setText(Util.getSTNumberFormat(_op.saldoApertura));

        if (_op.cerrada) {
            cierreLabel.setText(String.format("%s\r\n%s",
                    Util.getSTDateTime(_op.fechaCierre), _op.loginCierre));
            saldoCierreLabel.setText(Util.getSTNumberFormat(_op.saldoCierre));
        } else {
            // An open session shows the open label in place of a closing time. It also blanks the
            // closing balance, so a recycled cell does not keep another session's figure.
            cierreLabel.setText(Util.getLangString("lbl_abierta"));
            saldoCierreLabel.setText(null);
        }
    }
}
