/*
 * Writes an invoice's number through the localised lbl_factura_x pattern into labels injected by
 * the FXML load in FacturaListCell. It also writes the client name, the registration date and the
 * formatted total.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Factura;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class FacturaListCellController extends AnchorPane
{
    @FXML
    Label facturaLabel;
    @FXML
    Label clienteLabel;
    @FXML
    Label fechaLabel;
    @FXML
    Label totalLabel;

    public void loadFactura(Factura _f)
    {
        facturaLabel.setText(String.format(Util.getLangString("lbl_factura_x"), _f.codFactura));
        clienteLabel.setText(_f.nombreCliente);
        fechaLabel.setText(Util.getSTDateTime(_f.fechaRegistro));
        totalLabel.setText(Util.getSTNumberFormat(_f.totalFactura));
    }
}
