/*
 * Lays out a cash register's details as label/value rows in a GridPane loaded from
 * InfoGridBox.fxml. loadInfoCaja clears earlier rows, sizes the columns from paneWidth, and adds
 * the name and state. If data reports an open operation for that register, it also adds who opened
 * it and when, the opening balance and any comments.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Caja;
import com.cyvorix.hotel.db.data;

import javafx.fxml.FXML;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

/**
 * FXML Controller class
 *
 */
public class InfoCajaBoxController extends GridPane
{
    public int codCaja = 0;
    public int codOperacion;
    
    /**
     * Read at each load to size the value column, so set it before loadInfoCaja. With 300, the
     * value column gets 300 - 122 = 178.
     */
    public double paneWidth = 300;
    @FXML
    private ColumnConstraints propertyColumn;
    @FXML
    private ColumnConstraints valueColumn;

    public InfoCajaBoxController()
    {
        Util.loadFXML(this, "InfoGridBox.fxml");
    }

    public void loadInfoCaja(Caja _c)
    {
        codCaja = _c.codCaja;
        // Reset so that a register without an open operation leaves 0 rather than the previous
        // register's code.
        codOperacion = 0;
        
        getChildren().clear();
        getRowConstraints().clear();
        
        propertyColumn.setPrefWidth(120);
        valueColumn.setPrefWidth(paneWidth - 122);

        Util.addGridProperty(Util.getLangString("lbl_nombre"), _c.nombreCaja, this);
        Util.addGridProperty(Util.getLangString("lbl_estado"), Util.getLangString((_c.cerrada) ? "lbl_cerrada" : "lbl_abierta"), this);
        Caja.Operacion op = new Caja.Operacion();
        if (data.getCajaOperacionAbierta(_c.codCaja, op))
        {
            codOperacion = op.codOperacion;
            Util.addGridProperty(Util.getLangString("lbl_abierta_por"), String.format("%s %s", op.loginApertura, Util.getSTDateTime(op.fechaApertura)), this);
            Util.addGridProperty(Util.getLangString("lbl_saldo_apertura"), Util.getSTNumberFormat(op.saldoApertura), this);
            if (op.obsApertura.length() > 0)
            {
                Util.addGridProperty(Util.getLangString("lbl_comentarios"), op.obsApertura, this);
            }
        }
    }
}
