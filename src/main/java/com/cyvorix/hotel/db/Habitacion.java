/*
 * A room whose numeric status maps to colours held in data: statuses 1 to 3 each get their own
 * colour, and any other code, 4 included, gets colorInactiva.
 */
package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;

import java.util.Date;

import javafx.scene.paint.Color;

public class Habitacion {
  public int codHabitacion;
  public String nombreHabitacion;
  public int capacidad;
  public int codTipo;
  public int codUbicacion;
  public int codStatus;  /* 1: Disponible   2: Ocupada   3: Requiere Limpieza   4: Reparacion/Mantenimiento   */
  public boolean disponible; /* cached info (habitacion_ocupada_view) */
  public String foto;
  public String loginRegistro;
  public Date fechaRegistro;
  public String loginEdicion;
  public Date fechaEdicion;
  
  public String nombreTipo; /* not saved info */
  public String nombreUbicacion; /* not saved info */
  
  /**
   * The label text comes from Util for the same codStatus the colour methods use.
   */
  public String getNombreStatus() {
    return Util.getNombreHabitacionStatus(codStatus);
  }
  
  public Color getStatusColor() {
    switch(codStatus) {
      case 1:
        return data.colorDisponible;
      case 2:
        return data.colorOcupada;
      case 3:
        return data.colorRequiereLimpieza;
      // Any code other than 1, 2 or 3 lands here, including 0 for a room whose status was never
      // set.
      default:
        return data.colorInactiva;
    }
  }
  
  /**
   * Uses the same mapping as getStatusColor, wrapped as a JavaFX CSS background rule; the three
   * methods must change together.
   */
  public String getStatusStyleColor() {
    switch(codStatus) {
      case 1:
        return String.format("-fx-background-color:%s;", Util.getColorRGB(data.colorDisponible));
      case 2:
        return String.format("-fx-background-color:%s;", Util.getColorRGB(data.colorOcupada));
      case 3:
        return String.format("-fx-background-color:%s;", Util.getColorRGB(data.colorRequiereLimpieza));
      default:
        return String.format("-fx-background-color:%s;", Util.getColorRGB(data.colorInactiva));
    }
  }
  
  /**
   * Returns the bare Util.getColorRGB string; for example, status 2 gives the colorOcupada value.
   */
  public String getStatusRGBCode() {
    switch(codStatus) {
      case 1:
        return Util.getColorRGB(data.colorDisponible);
      case 2:
        return Util.getColorRGB(data.colorOcupada);
      case 3:
        return Util.getColorRGB(data.colorRequiereLimpieza);
      default:
        return Util.getColorRGB(data.colorInactiva);
    }
  }
  
}
