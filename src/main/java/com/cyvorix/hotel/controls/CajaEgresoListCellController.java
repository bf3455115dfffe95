/*
 * Fills one expense row: the expense type name as title, the reference as subtitle, the
 * registration date and login through Util.setLabelRegData, and the amount in the standard number
 * format.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Caja;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class CajaEgresoListCellController extends AnchorPane{
    
    @FXML
    Label tipoEgresoLabel;
    @FXML
    Label subTitleLabel;
    @FXML
    Label fechaLabel;
    @FXML
    Label montoLabel;
    
    /**
     * Every label is overwritten, so a recycled cell keeps nothing from the expense it showed
     * before.
     */
    public void loadCajaEgreso(Caja.Egreso _e){
        
        tipoEgresoLabel.setText(_e.nombreTipoEgreso);
        subTitleLabel.setText(_e.referencia);
        
        Util.setLabelRegData(fechaLabel, _e.fechaRegistro, _e.loginRegistro);
        montoLabel.setText(Util.getSTNumberFormat(_e.monto));
        
    }
}
