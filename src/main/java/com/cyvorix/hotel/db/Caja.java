/*
 * Plain data holders for cash registers: a Caja, an Operacion that records one opening and closing
 * with balances and notes, and Ingreso and Egreso entries tied to an Operacion. They carry no
 * behaviour; amounts are BigDecimal, and the types are linked by int codes such as codCaja and
 * codOperacion.
 */
package com.cyvorix.hotel.db;

import java.math.BigDecimal;
import java.util.Date;

public class Caja {
  public int codCaja;
  public String nombreCaja;
  public boolean cerrada; /* cached info */
  public String loginActual; /* cached info */
  public String loginRegistro;
  public Date fechaRegistro;
  public String loginEdicion;
  public Date fechaEdicion;
  
  public static class Operacion {
    public int codOperacion;
    /**
     * Holds the same code as Caja.codCaja, tying the operation to its register.
     */
    public int codCaja;
    public String loginApertura;
    public Date fechaApertura;
    public BigDecimal saldoApertura;
    public String obsApertura;
    public String loginCierre;
    public Date fechaCierre;
    public BigDecimal saldoCierre;
    public String obsCierre;
    public boolean cerrada;
    public String nombreCaja; /* not saved info */
  }
  
  public static class Ingreso {
    public int codIngreso;
    /**
     * Ties the entry to an Operacion through its codOperacion.
     */
    public int codOperacion;
    public int origenPago;
    public int codPagoCliente;
    public int codMoneda;
    /**
     * Each Ingreso keeps its own currency code and rate next to its amount.
     */
    public BigDecimal tasaCambio;
    public BigDecimal monto;
    public String obs;
    public String referencia;
    public String loginRegistro;
    public Date fechaRegistro;
    
    public boolean procesado; /* not saved info */
    public Pago pagoCliente; /* not saved info */
    public String nombreMoneda; /* not saved info */
    public String siglasMoneda; /* not saved info */
  }
  
  public static class Egreso {
    public int codEgreso;
    /**
     * Egreso links to an Operacion the same way Ingreso does.
     */
    public int codOperacion;
    public int codTipoEgreso;
    public BigDecimal monto;
    public String obs;
    public String referencia;
    public Date fechaRegistro;
    public String loginRegistro;
    
    public boolean procesado; /* not saved info */
    public String nombreTipoEgreso; /* not saved info */
    public int codCaja; /* not saved info */
    public String nombreCaja; /* not saved info */
  }
  
}
