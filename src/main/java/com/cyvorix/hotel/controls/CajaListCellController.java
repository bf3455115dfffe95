/*
 * Shows a register's name and a status badge. The badge text and background colour both follow the
 * cerrada flag: closed registers get the closed text on the standard red, and open ones the open
 * text on the standard green.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Caja;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class CajaListCellController extends HBox{
    
    @FXML
    Label nombreLabel;
    @FXML
    Label statusLabel;
    
    public void loadCaja(Caja _item){
        nombreLabel.setText(_item.nombreCaja);
        statusLabel.setText(Util.getLangString(_item.cerrada ? "lbl_cerrada" : "lbl_abierta"));
        statusLabel.setStyle(String.format("-fx-background-color:%s", _item.cerrada ? Util.STANDARD_RED : Util.STANDARD_GREEN));
    }
}
