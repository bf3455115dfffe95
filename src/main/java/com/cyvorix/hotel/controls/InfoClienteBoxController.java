/*
 * Shows a client's name, reference, credit days, current balance, and creation and edit audit data
 * as label/value rows in a grid loaded from InfoGridBox.fxml. Each loadCliente call clears earlier
 * rows, so the box can be reused. It also sizes the value column from paneWidth, which must be set
 * before the call.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Cliente;

import javafx.fxml.FXML;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class InfoClienteBoxController extends GridPane
{

    @FXML
    ColumnConstraints propertyColumn;
    @FXML
    ColumnConstraints valueColumn;
    public double paneWidth = 300;

    public InfoClienteBoxController()
    {
        Util.loadFXML(this, "InfoGridBox.fxml");
    }

    public void loadCliente(Cliente _c)
    {
        getChildren().clear();
        getRowConstraints().clear();

        propertyColumn.setPrefWidth(120);
        valueColumn.setPrefWidth(paneWidth - 122);

        Util.addGridProperty(Util.getLangString("lbl_nombre"), _c.nombreCliente, this);
        Util.addGridProperty(Util.getLangString("lbl_referencia"), _c.referencia, this);
        Util.addGridProperty(Util.getLangString("lbl_dias_credito"), String.valueOf(_c.diasCredito), this);
        Util.addGridProperty(Util.getLangString("lbl_saldo_actual"), Util.getSTNumberFormat(_c.saldo), this);
        Util.addGridAuthProperty(_c.fechaRegistro, _c.loginRegistro, _c.fechaEdicion, _c.loginEdicion, this);
    }

}
