/*
 * An inventory entry whose toString reads like "12 - login (date)", built from its code, the
 * registering login and Util's date-time format.
 */
package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;

import java.util.Date;

public class EntradaInventario {
  public int codEntrada;
  public String obs;
  public String loginRegistro;
  public Date fechaRegistro;
  
  @Override
  public String toString() {
    return String.format("%d - %s (%s)", codEntrada, loginRegistro, Util.getSTDateTime(fechaRegistro));
  }
}
