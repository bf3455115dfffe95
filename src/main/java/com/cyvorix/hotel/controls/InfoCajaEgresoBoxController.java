/*
 * Shows one cash outflow as label/value rows in the InfoGridBox.fxml grid. Type and amount are
 * always shown; comments and reference only when non-empty, and a processed note only when
 * processed. The registration date and user come last.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Caja;

import javafx.fxml.FXML;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class InfoCajaEgresoBoxController extends GridPane
{
    public int codEgreso;
    @FXML
    ColumnConstraints propertyColumn;
    @FXML
    ColumnConstraints valueColumn;
    public double paneWidth = 300;

    public InfoCajaEgresoBoxController()
    {
        Util.loadFXML(this, "InfoGridBox.fxml");
    }

    public void loadCajaEgreso(Caja.Egreso _e)
    {
        codEgreso = _e.codEgreso;

        // Rows from any earlier call are dropped first, so the same box can be reloaded with
        // another outflow.
        getChildren().clear();
        getRowConstraints().clear();
        
        propertyColumn.setPrefWidth(120);
        // The value column gets what is left of paneWidth after the 120-wide property column and 2
        // more, for example 178 for the default of 300.
        valueColumn.setPrefWidth(paneWidth - 122);

        Util.addGridProperty(Util.getLangString("lbl_egreso"), _e.nombreTipoEgreso, this);
        Util.addGridProperty(Util.getLangString("lbl_monto"), Util.getSTNumberFormat(_e.monto), this);
        if (_e.obs.length() > 0)
        {
            Util.addGridProperty(Util.getLangString("lbl_comentarios"), _e.obs, this);
        }
        if (_e.referencia.length() > 0)
        {
            Util.addGridProperty(Util.getLangString("lbl_referencia"), _e.referencia, this);
        }
        if (_e.procesado)
        {
            Util.addGridProperty(Util.getLangString("lbl_estado"), Util.getLangString("msg_egreso_procesado"), this);
        }
        Util.addGridRegProperty(_e.fechaRegistro, _e.loginRegistro, this);
    }
}
