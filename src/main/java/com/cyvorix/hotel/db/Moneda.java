/*
 * Currency record with name, abbreviation, local-currency flag, exchange rate and audit fields;
 * toString returns the name so it displays directly in list controls.
 */
package com.cyvorix.hotel.db;

import java.math.BigDecimal;

public class Moneda {

    public int codMoneda;
    public String nombreMoneda;
    public String siglas;
    public boolean isMonedaLocal;
    public BigDecimal tasaCambio;
    public String loginRegistro;
    public java.util.Date fechaRegistro;
    public String loginEdicion;
    public java.util.Date fechaEdicion;

    @Override
    public String toString() {
        return nombreMoneda;
    }
    
    
}
