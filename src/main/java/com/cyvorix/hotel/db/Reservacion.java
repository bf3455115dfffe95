/*
 * Reservation record with entry and exit dates, type, room, customer, rate, season and service
 * codes, price, rate type, total, remarks, status and audit fields, plus display names, a photo
 * and a guest count. getNombreTipoTarifa and getNombreStatus turn the numeric codes into labels,
 * and reservations compare by code.
 */
package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;

import java.math.BigDecimal;

public class Reservacion {
    public int                      codReservacion;
    public java.util.Date        fechaEntrada;
    public java.util.Date        fechaSalida;
    public int                      codTipo;
    public int                      codHabitacion;
    public int                      codCliente;
    public int                      codTarifa;
    public int                      codTemporada;
    public int                      codServicio;
    public String                   obs;
    public String                   obsAnulacion;
    public int                      status; // 1 pendiente, 2 confirmada, 3 anulada, otro cerrada
    public BigDecimal               precio;
    public int                      tipoTarifa;
    public BigDecimal               total;
    public String                   loginRegistro;
    public java.util.Date        fechaRegistro;
    public String                   loginEdicion;
    public java.util.Date        fechaEdicion;
    public String                   nombreTipo;
    public String                   nombreHabitacion;
    public String                   nombreCliente;
    public String                   nombreTarifa;
    public String                   nombreTemporada;
    public String                   nombreServicio;
    public String                   foto;
    public int                      huespedCount;

    public Reservacion() {
        
    }

    public Reservacion(int _codReservacion) {
        codReservacion = _codReservacion;
    }

    public String getNombreTipoTarifa()
    {
        return Util.getNombreTipoTarifa(tipoTarifa);    
    }
    
    public String getNombreStatus()
    {
        // Labels come from Util.getLangString keys; any value other than 1, 2 or 3 falls to the
        // closed label, including 0, which is what a Reservacion built by either constructor
        // starts with.
        switch(status)
        {
            case 1:
                return Util.getLangString("lbl_status_res_pendiente");
            case 2:
                return Util.getLangString("lbl_status_res_confirmada");
            case 3:
                return Util.getLangString("lbl_status_res_anulada");
            default:
                return Util.getLangString("lbl_status_res_cerrada");
        }
    }

    @Override
    public boolean equals(Object o) {
        if(o == null)
            return false;

        // Only codReservacion is compared, so a Reservacion(int) built from a code alone locates
        // the full record in a list.
        return ((Reservacion)o).codReservacion == codReservacion;
    }
}
