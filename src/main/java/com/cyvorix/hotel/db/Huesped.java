/*
 * A guest record matched by documento, with a nested Estadia holding a score and note and a Foto
 * linking a file name to a stay. Inside Huesped, the name Estadia means the nested class, not
 * db.Estadia.
 */
package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;

import java.util.Date;

public class Huesped {
  public int tipoDoc;
  public String documento;
  public String nombres;
  public String apellidos;
  public String telefono;
  public String email;
  public int codPais = 0;
  public String nombrePais;
  public String ciudad;
  public String direccion;
  public Date fechaNacimiento = null;
  public String vehiculo;
  public String matricula;
  
  public String getNombreTipoDoc() {
    return Util.getNombreTipoDocumento(tipoDoc);
  }
  
  @Override
  public String toString() {
    return String.format("%s - %s %s (%s)", documento, nombres, apellidos, email);
  }
  
  @Override
  public boolean equals(Object o) {
      // Equality ignores case, so "ab1" and "AB1" count as the same guest; null gives false.
      if (o == null)
          return false;
      return ((Huesped)o).documento.equalsIgnoreCase(documento);
  }
  
  public static class Estadia {
    public int score;
    public String obs;
  }
  
  public static class Foto {
    public String filename;
    public int codEstadia;
    public String loginRegistro;
    public Date fechaRegistro;
  }
}
