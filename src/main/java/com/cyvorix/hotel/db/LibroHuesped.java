/*
 * Plain data record for one guest, holding identity document, names, contact details, country,
 * city, address, birth date, vehicle and plate, together with a stay code, room name and entry and
 * exit dates; it has no behaviour and callers read and write the public fields directly.
 */
package com.cyvorix.hotel.db;

public class LibroHuesped
{
    public int                      tipoDoc;
    public String                   documento;
    public String                   nombres;
    public String                   apellidos;
    public String                   telefono;
    public String                   email;
    public int                      codPais = 0;
    public String                   nombrePais;
    public String                   ciudad;
    public String                   direccion;
    public java.util.Date        fechaNacimiento = null;
    public String                   vehiculo;
    public String                   matricula;
    public int                      codEstadia;
    public String                   nombreHabitacion;
    public java.util.Date        entrada;
    public java.util.Date        salida; 
}
