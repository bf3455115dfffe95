/*
 * Price row for one type, season and service combination, keeping each code next to its display
 * name, with four price slots.
 */
package com.cyvorix.hotel.db;

import java.math.BigDecimal;

public class TarifaPrecio {

    public TarifaPrecio(int _codTipo, String _nombreTipo, int _codTemporada, String _nombreTemporada, int _codServicio, String _nombreServicio) {
        codTipo = _codTipo;
        codTemporada = _codTemporada;
        codServicio = _codServicio;
        nombreTipo = _nombreTipo;
        nombreTemporada = _nombreTemporada;
        nombreServicio = _nombreServicio;
        // All four prices start at zero rather than null, so callers can add to or display them
        // without null checks.
        precio1 = BigDecimal.ZERO;
        precio2 = BigDecimal.ZERO;
        precio3 = BigDecimal.ZERO;
        precio4 = BigDecimal.ZERO;
    }
    
    public int codTipo;
    public int codTemporada;
    public int codServicio;
    public BigDecimal precio1;
    public BigDecimal precio2;
    public BigDecimal precio3;
    public BigDecimal precio4;
    public String nombreTipo;
    public String nombreTemporada;
    public String nombreServicio;
}
