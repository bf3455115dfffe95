/*
 * Shows one cash inflow as label/value rows in the InfoGridBox.fxml grid. loadCajaIngreso clears
 * earlier rows, then picks its sources by origenPago. For origins 1 and 2, the origin, payment
 * form, comments and reference come from the attached client payment; otherwise they come from the
 * inflow itself and Util's origin name. A nonzero codPagoCliente makes it fetch that payment
 * through data to add bank, cheque or card rows. Currency, amount and converted total are always
 * shown.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Caja;
import com.cyvorix.hotel.db.Pago;
import com.cyvorix.hotel.db.data;

import javafx.fxml.FXML;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class InfoCajaIngresoBoxController extends GridPane
{
    /**
     * Code of the inflow last loaded. It is 0 until loadCajaIngreso runs.
     */
    public int codIngreso = 0;

    @FXML
    ColumnConstraints propertyColumn;
    @FXML
    ColumnConstraints valueColumn;
    /**
     * Read during each load, so set it beforehand. The value column gets paneWidth - 122, which is
     * 178 for 300.
     */
    public double paneWidth = 300;

    public InfoCajaIngresoBoxController()
    {
        Util.loadFXML(this, "InfoGridBox.fxml");
    }

    public void loadCajaIngreso(Caja.Ingreso _ingreso)
    {
        codIngreso = _ingreso.codIngreso;
        
        getChildren().clear();
        getRowConstraints().clear();

        propertyColumn.setPrefWidth(120);
        valueColumn.setPrefWidth(paneWidth - 122);

        // origenPago 1 = reservacion, 2 = estadia
        if (_ingreso.origenPago == 1 || _ingreso.origenPago == 2)
        {
            // Origin 1 shows the reservation code and origin 2 the stay code from pagoCliente,
            // each after its localised label.
            if (_ingreso.origenPago == 1)
            {
                Util.addGridProperty(Util.getLangString("lbl_origen"), String.format("%s %d", Util.getLangString("lbl_reservacion"), _ingreso.pagoCliente.codReservacion), this);
            }
            else if (_ingreso.origenPago == 2)
            {
                Util.addGridProperty(Util.getLangString("lbl_origen"), String.format("%s %d", Util.getLangString("lbl_estadia"), _ingreso.pagoCliente.codEstadia), this);
            }
            Util.addGridProperty(Util.getLangString("lbl_forma_pago"), _ingreso.pagoCliente.getNombreTipoPago(), this);
        }
        else
        {
            Util.addGridProperty(Util.getLangString("lbl_origen"), Util.getNombreOrigenPago(_ingreso.origenPago), this);
        }
        
        // A code of 0 means no linked client payment, so no lookup happens. A failed lookup
        // likewise adds no rows.
        if (_ingreso.codPagoCliente != 0)
        {
            Pago p = new Pago();
            if (data.getClientePago(_ingreso.codPagoCliente, p))
            {
                // Only payment types 2, 3 and 4 add rows here: a bank name, a bank name plus
                // cheque number, or a card name. Other types add nothing.
                if (p.tipoPago == 2)
                {
                    Util.addGridProperty(Util.getLangString("lbl_banco"), p.nombreBanco, this);
                }
                else if (p.tipoPago == 3)
                {
                    Util.addGridProperty(Util.getLangString("lbl_banco"), p.nombreBanco, this);
                    Util.addGridProperty(Util.getLangString("lbl_cheque_no"), p.cheque, this);
                }
                else if (p.tipoPago == 4)
                {
                    Util.addGridProperty(Util.getLangString("lbl_tarjeta"), p.nombreTarjeta, this);
                }
            }
        }

        Util.addGridProperty(Util.getLangString("lbl_moneda"), String.format("%s (%s)", _ingreso.nombreMoneda, Util.getSTNumberFormat(_ingreso.tasaCambio)), this);
        Util.addGridProperty(Util.getLangString("lbl_monto"), Util.getSTNumberFormat(_ingreso.monto), this);
        // The total is the amount converted by the exchange rate; for example, 100 at a rate of
        // 1.5 shows 150.
        Util.addGridProperty(Util.getLangString("lbl_total"), Util.getSTNumberFormat(_ingreso.monto.multiply(_ingreso.tasaCambio)), this);
        if (_ingreso.origenPago == 1 || _ingreso.origenPago == 2)
        {
            if (_ingreso.pagoCliente.obs.length() > 0)
            {
                Util.addGridProperty(Util.getLangString("lbl_comentarios"), _ingreso.pagoCliente.obs, this);
            }
            if (_ingreso.pagoCliente.referencia.length() > 0)
            {
                Util.addGridProperty(Util.getLangString("lbl_referencia"), _ingreso.pagoCliente.referencia, this);
            }
        }
        else
        {
            if (_ingreso.obs.length() > 0)
            {
                Util.addGridProperty(Util.getLangString("lbl_comentarios"), _ingreso.obs, this);
            }
            if (_ingreso.referencia.length() > 0)
            {
                Util.addGridProperty(Util.getLangString("lbl_referencia"), _ingreso.referencia, this);
            }
        }
        if (_ingreso.procesado)
        {
            Util.addGridProperty(Util.getLangString("lbl_estado"), Util.getLangString("msg_pago_procesado"), this);
        }
        Util.addGridRegProperty(_ingreso.fechaRegistro, _ingreso.loginRegistro, this);
    }    
}
