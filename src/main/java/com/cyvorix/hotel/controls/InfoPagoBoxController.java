/*
 * Shows a payment as a property grid of fixed rows plus a few optional ones. The origin code picks
 * a related reservation or stay row, and the payment type code picks the bank, cheque or card
 * rows. Every call clears the grid and reads column widths from paneWidth.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Pago;

import javafx.fxml.FXML;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class InfoPagoBoxController extends GridPane{

    @FXML
    ColumnConstraints propertyColumn;
    @FXML
    ColumnConstraints valueColumn;

    public double paneWidth = 300;

    public InfoPagoBoxController() {
        Util.loadFXML(this, "InfoGridBox.fxml");
    }

    public void loadPago(Pago _pago) {
        getChildren().clear();
        getRowConstraints().clear();
        propertyColumn.setPrefWidth(120);
        // With paneWidth 300 the value column gets 178.
        valueColumn.setPrefWidth(paneWidth - 122);
        Util.addGridProperty(Util.getLangString("lbl_codigo"), String.valueOf(_pago.codPagoCliente), this);
        Util.addGridProperty(Util.getLangString("lbl_origen"), _pago.getNombreOrigenPago(), this);
        // Only origin 1 adds the reservation code and only origin 2 adds the stay code; any other
        // origin adds neither row.
        if (_pago.origenPago == 1) Util.addGridProperty(Util.getLangString("lbl_reservacion"), String.valueOf(_pago.codReservacion), this);
        else if (_pago.origenPago == 2) Util.addGridProperty(Util.getLangString("lbl_estadia"), String.valueOf(_pago.codEstadia), this);
        Util.addGridProperty(Util.getLangString("lbl_tipo"), _pago.getNombreTipoPago(), this);
        // Type 2 adds the bank, type 3 adds the bank and the cheque, and type 4 adds the card;
        // there is no default, so other types add no extra rows.
        switch (_pago.tipoPago) {
            case 2:
                Util.addGridProperty(Util.getLangString("lbl_banco"), _pago.nombreBanco, this);
                break;
            case 3:
                Util.addGridProperty(Util.getLangString("lbl_banco"), _pago.nombreBanco, this);
                Util.addGridProperty(Util.getLangString("lbl_cheque"), _pago.cheque, this);
                break;
            case 4:
                Util.addGridProperty(Util.getLangString("lbl_tarjeta"), _pago.nombreTarjeta, this);
                break;
        }
        // Amount and exchange rate both go through the shared number format, with the currency
        // name between them.
        Util.addGridProperty(Util.getLangString("lbl_monto"), Util.getSTNumberFormat(_pago.monto), this);
        Util.addGridProperty(Util.getLangString("lbl_moneda"), _pago.nombreMoneda, this);
        Util.addGridProperty(Util.getLangString("lbl_tasa_cambio"), Util.getSTNumberFormat(_pago.tasaCambio), this);
        Util.addGridProperty(Util.getLangString("lbl_comentarios"), _pago.obs, this);
        Util.addGridProperty(Util.getLangString("lbl_referencia"), _pago.referencia, this);
    }
}
