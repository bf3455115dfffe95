/*
 * Fills an order row with nombreMesa, followed by the last edit date and login unless the status
 * is 0.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Orden;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class OrdenListCellController extends VBox {

    @FXML
    Label nombreLabel, fechaLabel;

    public void loadInfoOrden(Orden _o) {
        nombreLabel.setText(_o.nombreMesa);
        // An order with codStatus 0 shows "-" in place of the edit data.
        if (_o.codStatus == 0) {
            fechaLabel.setText("-");
        } else {
            Util.setLabelRegData(fechaLabel, _o.fechaEdicion, _o.loginEdicion);
        }
    }
}
