/*
 * Fills the labels of one movement row: the name, the registration date with its login, and the
 * debe and haber amounts formatted by Util.getSTNumberFormat. The @FXML labels are only set after
 * the FXML has been loaded with this controller.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Cliente;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class MovimientoListCellController extends AnchorPane {

    @FXML
    Label nombreLabel, dateLabel, debeLabel, haberLabel;

    public void loadMovimiento(Cliente.Movimiento _m) {
        nombreLabel.setText(_m.nombre);
        Util.setLabelRegData(dateLabel, _m.fechaRegistro, _m.loginRegistro);
        debeLabel.setText(Util.getSTNumberFormat(_m.debe));
        haberLabel.setText(Util.getSTNumberFormat(_m.haber));
    }
}
