/*
 * Writes a note's registration date with its login, and its formatted monto, into the two labels
 * of a note row.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Nota;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class NotaListCellController extends AnchorPane {

    @FXML
    Label dateLabel, montoLabel;

    public void loadNota(Nota _n) {
        Util.setLabelRegData(dateLabel, _n.fechaRegistro, _n.loginRegistro);
        montoLabel.setText(Util.getSTNumberFormat(_n.monto));
    }
}
