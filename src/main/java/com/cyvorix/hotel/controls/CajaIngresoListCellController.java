/*
 * Fills one income row from a Caja.Ingreso and its pagoCliente: the payment type as title and a
 * subtitle naming the reservation or stay code. It also shows the registration data, the original
 * amount with its currency abbreviation, the exchange rate, and the amount converted with that
 * rate.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Caja;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class CajaIngresoListCellController extends AnchorPane{
    
    @FXML
    Label tipoPagoLabel;
    @FXML
    Label subTitleLabel;
    @FXML
    Label fechaLabel;
    @FXML
    Label tasaCambioLabel;
    @FXML
    Label monedaLabel;
    @FXML
    Label montoLabel;
    
    public void loadCajaIngreso(Caja.Ingreso _i){
        
        tipoPagoLabel.setText(_i.pagoCliente.getNombreTipoPago());
        
        // 1 = reservation, 2 = stay
        switch(_i.origenPago){
                        
            case 1:
                subTitleLabel.setText(String.format("%s %d", Util.getLangString("lbl_reservacion"),_i.pagoCliente.codReservacion));
                break;
            case 2:
                subTitleLabel.setText(String.format("%s %d", Util.getLangString("lbl_estadia"),_i.pagoCliente.codEstadia));
                break;
            // Any origin code other than 1 or 2 gets the generic "other" label with no code
            // appended.
            default:
                subTitleLabel.setText(Util.getLangString("lbl_otro"));
                break;
        }
        
        Util.setLabelRegData(fechaLabel, _i.fechaRegistro, _i.loginRegistro);
        // The currency label carries the untouched original amount, while montoLabel below shows
        // the converted one.
        monedaLabel.setText(String.format("%s %s", _i.siglasMoneda, Util.getSTNumberFormat(_i.monto)));
        tasaCambioLabel.setText(Util.getSTNumberFormat(_i.tasaCambio));
        // The converted amount is monto times tasaCambio, so 100 at a rate of 7.5 displays as 750.
        montoLabel.setText(Util.getSTNumberFormat(_i.monto.multiply(_i.tasaCambio)));
        
    }
}
