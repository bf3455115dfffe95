package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;

public class data {
    public static String documento;
    public static int tipoTarifa;

    /**
     * A _status of -1 returns reservations of every status. Because every join is inner, a
     * reservation missing any of the six related rows is left out.
     */
    public static void getReservacionesByStatus (int _status, ObservableList<Reservacion> _array) {

        StringBuilder sql = new StringBuilder();

        sql.append("select a.codreservacion, a.fechaentrada, a.fechasalida, a.codtipo, a.codhabitacion, a.codcliente, a.codtarifa, a.codtemporada, a.codservicio, a.obs, a.obsanulacion, a.status, a.precio, a.tipotarifa, a.total, a.loginregistro, a.fecharegistro, a.loginedicion, a.fechaedicion,");
        sql.append(" b.nombretipo, c.nombrehabitacion, c.foto, d.nombrecliente, e.nombretarifa, f.nombretemporada, g.nombreservicio from reservaciones as a");
        sql.append(" inner join tiposhabitacion as b on a.codtipo=b.codtipo");
        sql.append(" inner join habitaciones as c on a.codhabitacion=c.codhabitacion");
        sql.append(" inner join clientes as d on a.codcliente=d.codcliente");
        sql.append(" inner join tarifas as e on a.codtarifa=e.codtarifa");
        sql.append(" inner join temporadas as f on a.codtemporada=f.codtemporada");
        sql.append(" inner join servicios as g on a.codservicio=g.codservicio");

        if (_status != -1) {
             sql.append(String.format(" where a.status=%d", _status));
        }
       
        sql.append(" order by a.codreservacion");

        ResultSet rst = getResultSet(sql.toString());

        try {
            while (rst.next()) {
                Reservacion r = new Reservacion();

                // Column indexes follow the select list above. Adding or reordering a column there
                // means renumbering here.
                r.codReservacion = rst.getInt(1);
                r.fechaEntrada = rst.getTimestamp(2);
                r.fechaSalida = rst.getTimestamp(3);
                r.codTipo = rst.getInt(4);
                r.codHabitacion = rst.getInt(5);
                r.codCliente = rst.getInt(6);
                r.codTarifa = rst.getInt(7);
                r.codTemporada = rst.getInt(8);
                r.codServicio = rst.getInt(9);
                r.obs = rst.getString(10);
                r.obsAnulacion = rst.getString(11);
                r.status = rst.getInt(12);
                r.precio = rst.getBigDecimal(13);
                r.tipoTarifa = rst.getInt(14);
                r.total = rst.getBigDecimal(15);
                r.loginRegistro = rst.getString(16);
                r.fechaRegistro = rst.getTimestamp(17);
                r.loginEdicion = rst.getString(18);
                r.fechaEdicion = rst.getTimestamp(19);
                r.nombreTipo = rst.getString(20);
                r.nombreHabitacion = rst.getString(21);
                r.foto = rst.getString(22);
                r.nombreCliente = rst.getString(23);
                r.nombreTarifa = rst.getString(24);
                r.nombreTemporada = rst.getString(25);
                r.nombreServicio = rst.getString(26);

                _array.add(r);
            }

            // Closing the statement also closes its ResultSet.
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

     public static void getHuespedes(int _codReservacion, int _codEstadia, ObservableList<Huesped> _array) {
        StringBuilder sql = new StringBuilder();

        sql.append("select b.tipodoc, a.documento, b.nombres, b.apellidos, b.telefono, b.email, b.codpais, b.ciudad, b.direccion, b.fechanacimiento, b.vehiculo, b.matricula from ");
        // A nonzero _codReservacion selects the reservation's guests, and _codEstadia is then
        // ignored. Only when _codReservacion is 0 are the stay's guests read.
        sql.append(_codReservacion != 0 ? "reservaciones_huespedes as a" : "estadias_huespedes as a");
        sql.append(" inner join huespedes as b on a.documento=b.documento where ");
        sql.append(_codReservacion != 0 ? "a.codreservacion":  "a.codestadia");
        sql.append(String.format("=%d", _codReservacion != 0? _codReservacion: _codEstadia));

        ResultSet rst = getResultSet(sql.toString());

        try {
            while (rst.next()) {
                Huesped h = new Huesped();
                
                h.tipoDoc = rst.getInt(1);
                h.documento = rst.getString(2);
                h.nombres = rst.getString(3);
                h.apellidos = rst.getString(4);
                h.telefono = rst.getString(5);
                h.email = rst.getString(6);

                // getInt returns 0 for SQL NULL, so wasNull keeps the Huesped's own default
                // instead of storing 0.
                int codPais = rst.getInt(7);
                
                if (!rst.wasNull())
                    h.codPais = codPais;

                h.ciudad = rst.getString(8);
                h.direccion = rst.getString(9);

                // A null birth date leaves fechaNacimiento as it was in the new Huesped.
                Timestamp fechaNac = rst.getTimestamp(10);

                if (!rst.wasNull())
                    h.fechaNacimiento = fechaNac;

                h.vehiculo = rst.getString(11);
                h.matricula = rst.getString(12);

                _array.add(h);
            }

            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

   

    public static void getHabitacionesByTipoUbicacion(int _codTipo, int _codUbicacion, ObservableList<Habitacion> _array) {
        StringBuilder sql = new StringBuilder();

        // Zero leaves that filter out. The where clause is built separately so "and" is only used
        // when a condition is already present.
        if (_codTipo != 0) 
            sql.append(String.format(" where a.codtipo=%s", _codTipo));
        
        if (_codUbicacion != 0) {
            if (sql.length() > 0)
                sql.append(" and ");
            else
                sql.append(" where ");

            sql.append(String.format("a.codubicacion=%d", _codUbicacion));
        }

        ResultSet rst = getResultSet(String.format("select a.codhabitacion, a.nombrehabitacion, a.codstatus, a.foto from habitaciones as a %s order by a.nombrehabitacion", sql.toString()));

        try {
            while (rst.next()) {
                Habitacion h = new Habitacion();

                h.codHabitacion = rst.getInt(1);
                h.nombreHabitacion = rst.getString(2);
                h.codStatus = rst.getInt(3);
                h.foto = rst.getString(4);

                _array.add(h);
            }

            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /* - codReservacion
       - codHabitacion
       - fechaEntrada
       - fechaSalida
       - status
       - huespedCount
    */
    public static void getReservacionesResumen(int _codTipo, int _codUbicacion, int _codTarifa, int _codServicio, Date _mes, List<Reservacion> _array) {
        //Primero el filtro de habitaciones por tipo o ubicación
        StringBuilder sqlH = new StringBuilder();

        // Zero means no filter. The first condition adds "where" and the second one joins with
        // "and".
        if (_codTipo != 0) 
            sqlH.append(String.format(" where codtipo=%d", _codTipo));
        
        if (_codUbicacion != 0) {
            if (sqlH.length() > 0)
                sqlH.append(" and ");
            else
                sqlH.append(" where ");

            sqlH.append(String.format("codubicacion=%d", _codUbicacion));
        }

        //Ahora obtenemos las reservaciones incluidas en este mes
        StringBuilder sql = new StringBuilder();
        sql.append("select a.codreservacion, a.codhabitacion, a.fechaentrada, a.fechasalida, a.status, count(b.documento) from reservaciones as a");
        sql.append(" left outer join reservaciones_huespedes as b on a.codreservacion=b.codreservacion");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // This moves the shared Util.calendar and leaves it one month past the first day of _mes,
        // so other code reading it afterwards sees that value.
        Util.calendar.setTime(_mes);
        Util.setCalendarToFirstDay();

        Date desde = Util.calendar.getTime();

        // Example: a _mes anywhere in March gives desde as the first of March and hasta as the
        // first of April, both formatted without a time.
        Util.calendar.add(Calendar.MONTH, 1);
        Date hasta = Util.calendar.getTime();

        // A reservation is kept if it starts or ends strictly between the two dates. The
        // comparisons are strict, so a date equal to desde or hasta does not match on that side.
        sql.append(String.format(" where ((a.fechaentrada > '%s' and a.fechaentrada < '%s')", sdf.format(desde), sdf.format(hasta)));
        sql.append(String.format(" or  (a.fechasalida > '%s' and a.fechasalida < '%s'))", sdf.format(desde), sdf.format(hasta)));

        // Only reservations with status 1, 2 or 4 appear in the summary.
        sql.append(" and a.status in (1,2, 4)");

        if (_codTarifa != 0)
            sql.append(String.format(" and a.codtarifa=%d", _codTarifa));

        if (_codServicio != 0)
            sql.append(String.format(" and a.codservicio=%d", _codServicio));

        // With no type or location filter, sqlH is empty and the subquery takes every room.
        sql.append(String.format(" and a.codhabitacion in (select codhabitacion from habitaciones %s)", sqlH.toString()));

        // One row per reservation. count(b.documento) skips the nulls from the outer join, so a
        // reservation with no guests gets a count of 0.
        sql.append(" group by a.codreservacion");

        ResultSet rst = getResultSet(sql.toString());

        try {
            while (rst.next()) {
                Reservacion r = new Reservacion();

                r.codReservacion = rst.getInt(1);
                r.codHabitacion = rst.getInt(2);
                r.fechaEntrada = rst.getTimestamp(3);
                r.fechaSalida = rst.getTimestamp(4);
                r.status = rst.getInt(5);
                r.huespedCount = rst.getInt(6);

                _array.add(r);
            }

            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Takes the closed operation with the highest codoperacion as the last closure. Returns false
     * and leaves _co unchanged when the till has never been closed or the query fails.
     */
    public static boolean getCajaUltimoCierre(int _codCaja, Caja.Operacion _co) {
        boolean returnValue = false;

        ResultSet rst = getResultSet(String.format("select codoperacion, codcaja, logincierre, fechacierre, saldocierre, obscierre from cajas_operaciones where codcaja=%d and cerrada=true order by codoperacion desc limit 1", _codCaja));

        try {
            if (rst.next()) {
                _co.codOperacion = rst.getInt(1);
                _co.codCaja = rst.getInt(2);
                _co.loginCierre = rst.getString(3);
                _co.fechaCierre = rst.getTimestamp(4);
                _co.saldoCierre = rst.getBigDecimal(5);
                _co.obsCierre = rst.getString(6);

                returnValue = true;
            }

            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }

        return returnValue;
    }

    /**
     * False when no till has that code, as well as on an SQL error.
     */
    public static boolean isCajaCerrada(int _codCaja) {
        boolean returnValue = false;

        ResultSet rst = getResultSet(String.format("select cerrada from cajas where codcaja=%d", _codCaja));

        try {
            if (rst.next()) 
                returnValue = rst.getBoolean(1);
            
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }

        return returnValue;
    }

    /**
     * True if the login has at least one operation still open on any till. A null login is
     * searched as the text "null".
     */
    public static boolean hasCajaAbierta(String _login) {
        // comillas simples duplicadas para que el login no altere la consulta
        return doesRecordExist(String.format("select 1 from cajas_operaciones where loginapertura = '%s' and cerrada=false", String.valueOf(_login).replace("'", "''")));
    }

    /**
     * Reads only the first open operation for the login, even if there are several. Returns false
     * and leaves _co unchanged when there is none.
     */
    public static boolean getCajaOperacionAbiertaUsuario(String _login, Caja.Operacion _co) {
        boolean returnValue = false;

        StringBuilder sql = new StringBuilder();

        sql.append("select a.codoperacion, a.codcaja, a.loginapertura, a.fechaapertura, a.saldoapertura, a.obsapertura, b.nombrecaja from cajas_operaciones as a");
        sql.append(" inner join cajas as b on a.codcaja=b.codcaja");
        // comillas simples duplicadas para que el login no altere la consulta
        sql.append(String.format(" where a.loginapertura='%s' and a.cerrada=false", String.valueOf(_login).replace("'", "''")));

        ResultSet rst = getResultSet(sql.toString());

        try {
            if (rst.next()) {
                _co.codOperacion = rst.getInt(1);
                _co.codCaja = rst.getInt(2);
                _co.loginApertura = rst.getString(3);
                _co.fechaApertura = rst.getTimestamp(4);
                _co.saldoApertura = rst.getBigDecimal(5);
                _co.obsApertura = rst.getString(6);

                _co.nombreCaja = rst.getString(7);

                returnValue = true;
            }

            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }

        return returnValue;
    }

    /**
     * Same as the per-user lookup but keyed by till, and without the till name.
     */
    public static boolean getCajaOperacionAbierta(int _codCaja, Caja.Operacion _co) {
        boolean returnValue = false;

        ResultSet rst = getResultSet(String.format("select codoperacion, codcaja, loginapertura, fechaapertura, saldoapertura, obsapertura  from cajas_operaciones where codcaja=%d and cerrada=false", _codCaja));

        try {
            if (rst.next()) {
                _co.codOperacion = rst.getInt(1);
                _co.codCaja = rst.getInt(2);
                _co.loginApertura = rst.getString(3);
                _co.fechaApertura = rst.getTimestamp(4);
                _co.saldoApertura = rst.getBigDecimal(5);
                _co.obsApertura = rst.getString(6);

                returnValue = true;
            }

            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }

        return returnValue;
    }

    public static void getClientePagos(int _codCliente, int _codReservacion, int _codEstadia, ObservableList<Pago> _array) {
        
        StringBuilder query = new StringBuilder();

       query.append("select a.codpagocliente, a.codreservacion, a.codestadia, a.tipopago, a.codmoneda, a.tasacambio, a.codbanco, a.cheque, a.codtarjeta, a.monto, a.obs, ");
       query.append(" a.referencia, a.loginregistro, a.fecharegistro, ");
       // The inner join on monedas drops payments whose currency has no row. Bank and card use
       // outer joins because those columns may be null.
       query.append(" b.nombrebanco, c.siglas, d.nombretarjeta, c.nombremoneda, a.origenpago from clientes_pagos as a  inner join monedas as c on a.codmoneda=c.codmoneda");
       query.append(" left outer join bancos as b on b.codbanco=a.codbanco");
       query.append(" left outer join tarjetas as d on a.codtarjeta=d.codtarjeta");


       // -1 means "not given". The first given key wins in the order cliente, reservacion,
       // estadia. If all three are -1, every payment is returned.
       if (_codCliente != -1) {
           query.append(String.format(" where a.codcliente=%d", _codCliente));
       }
       else if (_codReservacion != -1) {
           query.append(String.format(" where a.codreservacion=%d", _codReservacion));
       } 
       else if (_codEstadia != -1) {
           query.append(String.format (" where a.codestadia=%d", _codEstadia));
       }

       query.append(" order by a.fechaRegistro");

       ResultSet rst = getResultSet(query.toString());

       try {
           while (rst.next()) {
               Pago p = new Pago();

               p.codPagoCliente = rst.getInt(1);
               
               // The same variable is reused for each nullable column, and wasNull must be checked
               // right after each get, before the next column is read.
               int intValue = rst.getInt(2);
               if (!rst.wasNull())
                    p.codReservacion = intValue;

              intValue = rst.getInt(3);
              if (!rst.wasNull())
                 p.codEstadia = intValue;

              p.tipoPago = rst.getInt(4);
              p.codMoneda = rst.getInt(5);
              p.tasaCambio = rst.getBigDecimal(6);
              
              intValue = rst.getInt(7);
               if (!rst.wasNull())
                   p.codBanco = intValue;
               
              String strValue = rst.getString(8);
              if (!rst.wasNull())
                 p.cheque = strValue; 
              
              intValue = rst.getInt(9);
              if (!rst.wasNull())
                   p.codTarjeta = intValue;

              p.monto = rst.getBigDecimal(10);
              p.obs = rst.getString(11);
              p.referencia = rst.getString(12);
              p.loginRegistro = rst.getString(13);
              p.fechaRegistro = rst.getTimestamp(14);

              strValue = rst.getString(15);
              
              if (!rst.wasNull())
                 p.nombreBanco = strValue;
              
              p.siglasMoneda = rst.getString(16);
              
              strValue = rst.getString(17);

              if (!rst.wasNull())
                    p.nombreTarjeta = strValue;
              
              p.nombreMoneda = rst.getString(18);
              p.origenPago = rst.getInt(19);

              _array.add(p);
           }

           rst.getStatement().close();
       } catch (SQLException ex) {
           Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
       }

    }

    public static void getResumenClientePagos(int _codCliente, int _codReservacion, int _codEstadia, ObservableList<Pago> _array) {
        StringBuilder query = new StringBuilder();

        // Grouping by tasacambio as well as tipopago keeps each rate's sum apart, because amounts
        // must be multiplied by their own rate before being added.
        query.append("select tipopago, tasacambio, sum(monto) from clientes_pagos");

        // The sentinel is -1 here, as in getClientePagos, while the room and summary filters use
        // 0.
        if (_codCliente != -1) {
            query.append(String.format(" where codcliente=%d", _codCliente));
        } else if (_codReservacion != -1) {
            query.append(String.format(" where codreservacion=%d", _codReservacion));
        } else if (_codEstadia != -1) {
            query.append(String.format(" where codestadia=%d", _codEstadia));
        }

        query.append(" group by tipopago, tasacambio order by tipopago");

        ResultSet rst = getResultSet(query.toString());

        try {
            Pago p = null;
            int tipoPago = -1;

            while (rst.next()) {

                // Rows arrive ordered by tipopago, so every row of one payment type is consecutive
                // and a new Pago starts only when the type changes. Without the order by, one type
                // could show up as several entries. Starting tipoPago at -1 makes the first row
                // always open an entry.
                if (tipoPago != rst.getInt(1)) {
                    tipoPago = rst.getInt(1);
                    p = new Pago();
                    p.tipoPago = tipoPago;
                    p.monto = BigDecimal.ZERO;

                    _array.add(p);
                }

                BigDecimal tasa = rst.getBigDecimal(2);
                BigDecimal monto = rst.getBigDecimal(3);

                // Each row holds the sum for one exchange rate, converted before it is added.
                // Example: type 1 with 100 at rate 1 and 2 at rate 36.5 gives 100 + 73 = 173 for
                // that type.
                p.monto = p.monto.add(monto.multiply(tasa));
            }

            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

     /**
      * Returns false and leaves _pago unchanged when no payment has that code. Nullable columns
      * keep _pago's previous values when they are null.
      */
     public static boolean getClientePago(int _codPagoCliente, Pago _pago) {

        StringBuilder query = new StringBuilder();

       query.append("select a.codpagocliente, a.codreservacion, a.codestadia, a.tipopago, a.codmoneda, a.tasacambio, a.codbanco, a.cheque, a.codtarjeta, a.monto, a.obs, ");
       query.append(" a.referencia, a.loginregistro, a.fecharegistro, ");
       query.append(" b.nombrebanco, c.siglas, d.nombretarjeta, c.nombremoneda, a.origenpago from clientes_pagos as a  inner join monedas as c on a.codmoneda=c.codmoneda");
       query.append(" left outer join bancos as b on b.codbanco=a.codbanco");
       query.append(" left outer join tarjetas as d on a.codtarjeta=d.codtarjeta");
       query.append(String.format(" where a.codpagocliente=%d", _codPagoCliente));

       ResultSet rst = getResultSet(query.toString());

       boolean returnValue = false;

       try {
           if (rst.next()) {
               _pago.codPagoCliente = rst.getInt(1);
               
             int intValue = rst.getInt(2);
             if (!rst.wasNull())
                _pago.codReservacion = intValue;

             intValue = rst.getInt(3);
             if (!rst.wasNull())
                _pago.codEstadia = intValue;

             _pago.tipoPago = rst.getInt(4);
             _pago.codMoneda = rst.getInt(5);
             _pago.tasaCambio = rst.getBigDecimal(6);

             intValue = rst.getInt(7);
             if (!rst.wasNull()) 
               _pago.codBanco = intValue;
             
             String strValue = rst.getString(8);
             
             if (!rst.wasNull())
                 _pago.cheque = strValue;

             intValue = rst.getInt(9);
             if (!rst.wasNull())
                  _pago.codTarjeta = intValue;
             
             _pago.monto = rst.getBigDecimal(10);
             _pago.obs = rst.getString(11);
             _pago.referencia = rst.getString(12);
             _pago.loginRegistro = rst.getString(13);
             _pago.fechaRegistro = rst.getTimestamp(14);

             strValue = rst.getString(15);

             if (!rst.wasNull())
                _pago.nombreBanco = strValue;

             _pago.siglasMoneda = rst.getString(16);
             strValue = rst.getString(17);
             
             if (!rst.wasNull()) 
                _pago.nombreTarjeta = strValue;

             _pago.nombreMoneda = rst.getString(18);
             _pago.origenPago = rst.getInt(19);

             returnValue = true;
           }

           rst.getStatement().close();
       } catch (SQLException ex) {
           Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
       }

       return returnValue;
    }

    public static void getDisponibilidad(Date _desde, Date _hasta, int _codTipo, int _codUbicacion, ObservableList<Habitacion> _array) {
        // Includes the time of day so that check-in and check-out hours count in the overlap
        // tests.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuilder query = new StringBuilder();

        query.append("select a.codhabitacion, a.codstatus, a.nombrehabitacion, a.foto, a.codtipo, b.nombretipo, c.nombreubicacion");
        query.append(" from habitaciones as a inner join tiposhabitacion as b on a.codtipo=b.codtipo");
        query.append(" inner join ubicaciones as c on a.codubicacion=c.codubicacion");
        // A room is left out if its status is 4 or a reservation with status 1 or 2 overlaps the
        // range. The four conditions are: it covers _desde, covers _hasta, lies inside the range,
        // or spans the whole range. Bounds are inclusive, so a reservation ending exactly at
        // _desde still blocks the room.
        query.append(" where a.codstatus <> 4 and a.codhabitacion not in (select codhabitacion from reservaciones where status in (1, 2) and (");
        
        query.append(String.format("(fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_desde), sdf.format(_desde)));
       
        query.append(String.format(" or (fechaentrada <= '%s' and fechasalida >= '%s')" , sdf.format(_hasta), sdf.format(_hasta)));
        query.append(String.format(" or (fechaentrada >= '%s' and fechasalida <= '%s')", sdf.format(_desde), sdf.format(_hasta)));

        query.append(String.format(" or (fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_desde), sdf.format(_hasta)));

        query.append("))");

        // Open stays are checked with the same four overlap tests, using the estimated departure
        // in place of the departure date.
        query.append(" and codhabitacion not in (select codhabitacion from estadias_habitaciones where cerrada=false and (");
        query.append(String.format("(fechaentrada <= '%s' and fechasalidaestimada >= '%s')", sdf.format(_desde), sdf.format(_desde)));
        query.append(String.format(" or (fechaentrada <= '%s' and fechasalidaestimada >= '%s')" , sdf.format(_hasta), sdf.format(_hasta)));
        query.append(String.format(" or (fechaentrada >= '%s' and fechasalidaestimada <= '%s')", sdf.format(_desde), sdf.format(_hasta)));

        query.append(String.format(" or (fechaentrada <= '%s' and fechasalidaestimada >= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        query.append("))");

        if (_codTipo != 0) 
            query.append(String.format(" and a.codtipo=%d", _codTipo));
        
        if (_codUbicacion != 0) 
            query.append(String.format(" and a.codubicacion=%d", _codUbicacion));
        
        query.append(" and a.disponible=true order by a.nombrehabitacion");

        ResultSet rst = getResultSet(query.toString());

        try {
            while (rst.next()) {
                Habitacion h = new Habitacion();

                h.codHabitacion = rst.getInt(1);
                h.codStatus = rst.getInt(2);
                h.nombreHabitacion = rst.getString(3);
                h.foto = rst.getString(4);
                h.codTipo = rst.getInt(5);
                h.nombreTipo = rst.getString(6);
                h.nombreUbicacion = rst.getString(7);

                _array.add(h);
            }

            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
