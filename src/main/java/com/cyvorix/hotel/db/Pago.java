/*
 * Payment record holding customer, reservation and stay codes, an origin code and a payment type
 * code, currency with exchange rate, bank and cheque, card, amount, remarks, reference and audit
 * fields, plus display names for currency, bank and card. getNombreTipoPago and
 * getNombreOrigenPago hand the numeric tipoPago and origenPago codes to Util and return the text
 * it gives back.
 */
package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;

import java.math.BigDecimal;

public class Pago {

    public int                      codPagoCliente;
    public int                      codCliente;
    public int                      origenPago;
    public int                      codReservacion;
    public int                      codEstadia;
    public int                      tipoPago;
    public int                      codMoneda;
    public BigDecimal               tasaCambio;
    public int                      codBanco;
    public String                   cheque;
    public int                      codTarjeta;
    public BigDecimal               monto;
    public String                   obs;
    public String                   referencia;
    public String                   loginRegistro;
    public java.util.Date        fechaRegistro;
    public String                   nombreMoneda;
    public String                   siglasMoneda;
    public String                   nombreBanco;
    public String                   nombreTarjeta;

    public String getNombreTipoPago()
    {
        return Util.getNombreTipoPago(tipoPago);
    }

    public String getNombreOrigenPago()
    {
        return Util.getNombreOrigenPago(origenPago);    
    }
}
