/*
 * A customer record with credit days and an unsaved balance, plus Movimiento rows that each carry
 * debe and haber amounts.
 */
package com.cyvorix.hotel.db;

import java.math.BigDecimal;
import java.util.Date;

public class Cliente {
  public int codCliente;
  public String nombreCliente;
  public String referencia;
  public int diasCredito;
  public BigDecimal saldo; //not saved on database
  
  public String loginRegistro;
  public Date fechaRegistro;
  public String loginEdicion;
  public Date fechaEdicion;
  
  /**
   * Sets only the five listed fields; the login and date audit fields stay null.
   */
  public Cliente(int _codCliente, String _nombreCliente, String _referencia, int _dias, BigDecimal _saldo) {
    codCliente = _codCliente;
    nombreCliente = _nombreCliente;
    referencia = _referencia;
    diasCredito = _dias;
    saldo = _saldo;
  }
  
  /**
   * Returning the name makes a JavaFX list or combo box that holds Cliente objects display it
   * directly.
   */
  @Override
  public String toString() {
    return nombreCliente;
  }
  
  public static class Movimiento {
    public int codMovimiento;
    public String nombre;
    public Date fechaRegistro;
    public String loginRegistro;
    public BigDecimal debe;
    public BigDecimal haber;
  }
  
}
