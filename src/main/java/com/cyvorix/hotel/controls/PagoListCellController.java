/*
 * Fills a payment row with the type name, a subtitle chosen by payment type, the exchange rate,
 * the amount with its currency, the converted amount and the registration date and time.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Pago;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class PagoListCellController extends AnchorPane {

    @FXML
    Label tipoPagoLabel, subTitleLabel, tasaCambioLabel, monedaLabel,
            montoLabel, fechaLabel;

    public void loadPago(Pago _p) {
        tipoPagoLabel.setText(_p.getNombreTipoPago());

        // The height is reset to 20 on every call, because a reused cell may have collapsed it to
        // 0 for an earlier payment.
        subTitleLabel.setPrefHeight(20);
        // Types 2 and 3 show nombreBanco and type 4 shows nombreTarjeta. Any other type hides the
        // subtitle by clearing its text and setting its height to 0.
        switch (_p.tipoPago) {
            case 2:
            case 3:
                subTitleLabel.setText(_p.nombreBanco);
                break;
            case 4:
                subTitleLabel.setText(_p.nombreTarjeta);
                break;
            default:
                subTitleLabel.setText(null);
                subTitleLabel.setPrefHeight(0);
                break;
        }

        tasaCambioLabel.setText(Util.getSTNumberFormat(_p.tasaCambio));
        monedaLabel.setText(String.format("%s %s", _p.siglasMoneda, Util.getSTNumberFormat(_p.monto)));
        // The converted amount is monto times tasaCambio, e.g. 10 × 4.5 = 45.
        montoLabel.setText(Util.getSTNumberFormat(_p.monto.multiply(_p.tasaCambio)));
        fechaLabel.setText(Util.getSTDateTime(_p.fechaRegistro));
    }

}
