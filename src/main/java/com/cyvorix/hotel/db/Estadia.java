package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Fields marked not saved are filled for display and never stored.
 */
public class Estadia {
  public int codEstadia;
  public int codReservacion;
  public int codCliente;
  public int codTarifa;
  public int codTemporada;
  public int codServicio;
  public int codHabitacionActual;
  public BigDecimal precio;
  public int tipoTarifa;
  public String obs;
  
  public boolean cerrada;
  public String loginRegistro;
  public Date fechaRegistro;
  public String loginEdicion;
  public Date fechaEdicion;
  
  public String nombreTipo; /* not saved info */
  public String nombreHabitacion; /* not saved info */
  public String nombreCliente;  /* not saved info */
  public String nombreTarifa;  /* not saved info */
  public String nombreTemporada;  /* not saved info */
  public String nombreServicio;  /* not saved info */
  public String foto;   /* not saved info */
  public int huespedCount;  /* not saved info */
  public Date fechaEntrada; /* not saved info */
  public Date fechaSalidaEstimada; /* not saved info  */
  public int score = 0; /* not saved info */
  public String obsScore;  /* not saved info */
  
  public Estadia() { }
  
  public Estadia(int _codEstadia) {
    codEstadia = _codEstadia;
  }
  
  public String getNombreTipoTarifa() {
    return Util.getNombreTipoTarifa(tipoTarifa);
  }
  
  /**
   * Equal when codEstadia matches; the argument must be an Estadia, or the cast throws.
   */
  @Override
  public boolean equals(Object o) {
      if (o == null)
          return false;
      return ((Estadia)o).codEstadia == codEstadia;
  }
  
  public static class Habitacion {
    public int codEstadiaHabitacion;
    public int codEstadia;  /* not saved info (for UI) */
    public int codHabitacion;
    public int codTipo;
    public Date fechaEntrada;
    public Date fechaSalida;
    public Date fechaSalidaEstimada;
    public int tipoIngreso; /* 1: Entrada   2: Extension */
    public boolean cerrada;
    public String loginRegistro;
    public Date fechaRegistro;
    
    public String nombreTipo; /* not saved info */
    public String nombreHabitacion; /* not saved info */
    public String foto; /* not saved info */
    
    public String getNombreTipoIngreso() {
      // Any tipoIngreso other than 1 shows the extension label.
      if(tipoIngreso == 1)
        return Util.getLangString("lbl_entrada");
      return Util.getLangString("lbl_extension");
    }
  }
  
}
