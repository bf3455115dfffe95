package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class data {
    public static List<Integer> permisos = new ArrayList<>();
    /**
     * 1 routes every call to datapg. With any other value, queries return null, executes return
     * false and checkConnection returns NOT_CONNECTED.
     */
    public static int dbSource = 1;
    public static String imagePath = null;
    public static String documento;

    public static void rpt_ProductosVendidosPorHora(Date _desde, Date _hasta, List<Producto> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuilder query = new StringBuilder();
        query.append("select b.nombreproducto, extract(hour from a.fecharegistro), count(a.*) from restaurante_ordenes_productos as a");
        query.append(" inner join productos as b on a.codproducto=b.codproducto");
        // The range excludes _desde and includes _hasta. Both are formatted to whole seconds, so
        // milliseconds are dropped.
        query.append(String.format(" where a.fecharegistro > '%s' and a.fecharegistro <= '%s'", sdf.format(_desde), sdf.format(_hasta)));
        query.append(" group by b.nombreproducto, extract(hour from a.fecharegistro) order by b.nombreproducto, extract(hour from a.fecharegistro)");

        ResultSet rst = getResultSet(query.toString());

        try {
            while (rst.next()) {
                Producto p = new Producto();
                p.nombreProducto = rst.getString(1);
                // Column 2 is the hour of day (0 to 23) of the sale, stored in codProducto. Each
                // row counts one product in one hour.
                p.codProducto = rst.getInt(2);
                p.cantidad = rst.getInt(3);

                _array.add(p);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void getHuespedFotos(String _documento, int _codEstadia, List<Huesped.Foto> _array) {
        // escape backslashes and quotes so the value stays inside the E'' string literal
        String safeDocumento = escapeStringLiteral(_documento);
        // Photos are listed newest first.
        ResultSet rst = getResultSet(String.format("select filename, loginregistro, fecharegistro from huespedes_fotos where documento=E'%s' and codestadia=%d order by fecharegistro desc", safeDocumento, _codEstadia));

        try {
            while (rst.next()) {
                Huesped.Foto hf = new Huesped.Foto();
                hf.filename = rst.getString(1);
                hf.codEstadia = _codEstadia;
                hf.loginRegistro = rst.getString(2);
                hf.fechaRegistro = rst.getTimestamp(3);

                _array.add(hf);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public enum checkResult {
        OK,
        NOT_CONNECTED,
        DB_NOT_FOUND,
        WRONG_FORMAT,
        DB_NEEDS_UPGRADE,
        SYSTEM_NEEDS_UPGRADE
    }

    public static void loadUserPermisos(int _codNivel) {
        // The list is cleared before querying, so permissions from an earlier level never remain.
        // If the query yields no result set, the list stays empty.
        permisos.clear();

        ResultSet rst = getResultSet(String.format("select codpermiso from niveles_permisos where codnivel=%d", _codNivel));

        if (rst != null) {
            try {
                while (rst.next()) {
                    permisos.add(rst.getInt(1));
                }
                rst.getStatement().close();
            } catch (SQLException ex) {
                Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns true only when a matching user was found. _u is left untouched otherwise.
     */
    public static boolean getUserByLogin(String _login, Usuario _u) {
        boolean returnValue = false;
        // escape pattern characters so the login matches literally, then escape the E'' string literal
        String safeLogin = _login == null ? null : escapeStringLiteral(_login.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"));
        ResultSet rs = getResultSet(String.format("select userlogin, userpassword, codnivel from usuarios where userlogin ilike E'%s'", safeLogin));
        if (rs == null) return false;
        try {
            if (rs.next()) {
                _u.userLogin = rs.getString(1);
                _u.userPassword = rs.getString(2);
                _u.codNivel = rs.getInt(3);
                returnValue = true;
            }
            rs.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }

    /**
     * Returns false without touching the database when dbSource is not 1.
     */
    public static boolean executeSQL(Transaction _t) {
        boolean returnValue = false;
        if (dbSource == 1) {
            returnValue = datapg.executeSQL(_t);
        }
        return returnValue;
    }

    public static boolean executeFunction(Transaction _t) {
        boolean returnValue = false;
        if (dbSource == 1) {
            returnValue = datapg.executeFunction(_t);
        }
        return returnValue;
    }

    public static void rpt_ResumenVentas(Date _desde, Date _hasta, List<Venta> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuilder sql = new StringBuilder();
        // The inner join drops sales that have no product lines. The huespedes join is outer, so
        // nombres and apellidos may be null. Columns 9 to 11 are per-sale sums of price times
        // quantity, taxes and totals.
        sql.append("select a.codventa, a.codestadia, a.documento, c.nombres, c.apellidos, a.codfactura, a.loginregistro, a.fecharegistro, sum(b.precio * b.cantidad), sum(b.totalimpuestos), sum(b.total) from ventas as a");
        sql.append(" inner join ventas_productos as b on a.codventa=b.codventa left outer join huespedes as c on a.documento=c.documento");
        sql.append(String.format(" where a.fecharegistro > '%s' and a.fecharegistro <= '%s'", sdf.format(_desde), sdf.format(_hasta)));
        sql.append(" group  by a.codventa, a.codestadia, a.documento, c.nombres, c.apellidos, a.codfactura, a.loginregistro, a.fecharegistro");
        sql.append(" order by a.fecharegistro");

        ResultSet rst = getResultSet(sql.toString());

        try {
            while (rst.next()) {
                Venta v = new Venta();
                v.codVenta = rst.getInt(1);
                v.codEstadia = rst.getInt(2);
                v.documento = rst.getString(3);
                v.nombres = rst.getString(4);
                v.apellidos = rst.getString(5);
                v.codFactura = rst.getInt(6);
                v.loginRegistro = rst.getString(7);
                // Read as a date, so this field does not keep the time of day.
                v.fechaRegistro = rst.getDate(8);
                v.subtotal = rst.getBigDecimal(9);
                v.totalImpuestos = rst.getBigDecimal(10);
                v.total = rst.getBigDecimal(11);

                _array.add(v);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void rpt_ResumenVentasImpuestos(Date _desde, Date _hasta, List<Venta.Producto.Impuesto> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuilder sql = new StringBuilder();
        sql.append("select a.codimpuesto, b.siglas, a.tasa, a.total from ventas_productos_impuestos as a inner join impuestos as b on a.codimpuesto=b.codimpuesto");
        sql.append(" inner join ventas as v on a.codventa=v.codventa");
        sql.append(String.format(" where v.fecharegistro > '%s' and v.fecharegistro <= '%s'", sdf.format(_desde), sdf.format(_hasta)));

        ResultSet rst = getResultSet(sql.toString());

        try {
            while (rst.next()) {
                // Rows are merged by tax code. The first row for a code sets siglas and tasa, and
                // later rows only add to total. Entries already in _array before the call also
                // take part in the merge.
                int index = _array.indexOf(new Venta.Producto.Impuesto(rst.getInt(1)));
                if (index == -1) {
                    Venta.Producto.Impuesto pi = new Venta.Producto.Impuesto(rst.getInt(1));
                    pi.siglas = rst.getString(2);
                    pi.tasa = rst.getBigDecimal(3);
                    pi.total = rst.getBigDecimal(4);
                    _array.add(pi);
                } else {
                    Venta.Producto.Impuesto pi = _array.get(index);
                    pi.total = pi.total.add(rst.getBigDecimal(4));
                }
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void rpt_ResumenVentasTipoProducto(Date _desde, Date _hasta, List<TableItem> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuilder sql = new StringBuilder();
        // Sums the line totals per product type for sales in the range. The result goes into
        // CustomDecimal1.
        sql.append("select a.codtipoproducto, b.nombretipoproducto, sum(c.total) from ventas_productos as c inner join ventas as v on c.codventa=v.codventa");
        sql.append(" inner join productos as a on c.codproducto=a.codproducto inner join tipos_producto as b on a.codtipoproducto=b.codtipoproducto");
        sql.append(String.format(" where v.fecharegistro > '%s' and v.fecharegistro <= '%s'", sdf.format(_desde), sdf.format(_hasta)));
        sql.append(" group by a.codtipoproducto, b.nombretipoproducto");

        ResultSet rst = getResultSet(sql.toString());

        try {
            while (rst.next()) {
                TableItem ti = new TableItem();
                ti.codigo = rst.getInt(1);
                ti.nombre = rst.getString(2);
                ti.CustomDecimal1 = rst.getBigDecimal(3);

                _array.add(ti);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void rpt_PagosByDateRange(Date _desde, Date _hasta, List<Pago> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Unlike the other reports, this range includes _desde and excludes _hasta.
        ResultSet rst = getResultSet(String.format("select fecharegistro, monto, tasacambio, tipopago from clientes_pagos where fecharegistro >= '%s' and fecharegistro < '%s' order by fecharegistro", sdf.format(_desde), sdf.format(_hasta)));

        try {
            while (rst.next()) {
                Pago p = new Pago();
                p.fechaRegistro = rst.getTimestamp(1);
                p.monto = rst.getBigDecimal(2);
                p.tasaCambio = rst.getBigDecimal(3);
                p.tipoPago = rst.getInt(4);

                _array.add(p);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void rpt_Egresos(Date _desde, Date _hasta, List<Caja.Egreso> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuilder sql = new StringBuilder();
        // Only expenses whose type, operation and cash register all exist are returned, ordered by
        // registration time.
        sql.append("select a.codegreso, a.codoperacion, a.codtipoegreso, a.monto, a.obs, a.referencia, a.loginregistro, a.fecharegistro, a.procesado, b.nombretipoegreso, c.codcaja, d.nombrecaja from cajas_egresos as a inner join tipos_egreso as b on a.codtipoegreso=b.codtipoegreso");
        sql.append(" inner join cajas_operaciones as c on a.codoperacion=c.codoperacion");
        sql.append(" inner join cajas as d on c.codcaja=d.codcaja");
        sql.append(String.format(" where a.fecharegistro > '%s' and a.fecharegistro <= '%s'", sdf.format(_desde), sdf.format(_hasta)));
        sql.append(" order by a.fecharegistro");

        ResultSet rst = getResultSet(sql.toString());

        try {
            while (rst.next()) {
                Caja.Egreso e = new Caja.Egreso();
                e.codEgreso = rst.getInt(1);
                e.codOperacion = rst.getInt(2);
                e.codTipoEgreso = rst.getInt(3);
                e.monto = rst.getBigDecimal(4);
                e.obs = rst.getString(5);
                e.referencia = rst.getString(6);
                e.loginRegistro = rst.getString(7);
                e.fechaRegistro = rst.getTimestamp(8);
                e.procesado = rst.getBoolean(9);
                e.nombreTipoEgreso = rst.getString(10);
                e.codCaja = rst.getInt(11);
                e.nombreCaja = rst.getString(12);

                _array.add(e);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void rpt_libroHuespedes(Date _desde, Date _hasta, List<LibroHuesped> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuilder query = new StringBuilder();
        // One row per stay and guest. Entry and exit span all matching room segments of the stay.
        query.append("select a.codestadia, b.nombrehabitacion, min(c.fechaentrada), max(c.fechasalida), d.tipodoc, d.documento, d.nombres, d.apellidos, e.nombrepais, d.ciudad, d.fechanacimiento, d.vehiculo, d.matricula, d.email");
        query.append(" from estadias as a inner join habitaciones as b on a.codhabitacionactual=b.codhabitacion inner join estadias_habitaciones as c on a.codestadia=c.codestadia");
        query.append(" inner join estadias_huespedes as eh on a.codestadia=eh.codestadia inner join huespedes as d on eh.documento=d.documento");
        query.append(" left outer join paises as e on d.codpais=e.codpais");
        // Both ends are inclusive here. The filter applies before grouping, so min and max cover
        // only the room segments whose entry falls in the range.
        query.append(String.format(" where c.fechaentrada >= '%s' and c.fechaentrada <= '%s'", sdf.format(_desde), sdf.format(_hasta)));
        query.append(" group by a.codestadia, a.codhabitacionactual, b.nombrehabitacion, d.tipodoc, d.documento, d.nombres, d.apellidos, e.nombrepais, d.ciudad, d.fechanacimiento, d.vehiculo, d.matricula, d.email");
        query.append(" order by min(c.fechaentrada)");

        ResultSet rst = getResultSet(query.toString());

        try {
            while (rst.next()) {
                LibroHuesped h = new LibroHuesped();
                h.codEstadia = rst.getInt(1);
                h.nombreHabitacion = rst.getString(2);
                h.entrada = rst.getTimestamp(3);
                h.salida = rst.getTimestamp(4);

                h.tipoDoc = rst.getInt(5);
                h.documento = rst.getString(6);
                h.nombres = rst.getString(7);
                h.apellidos = rst.getString(8);
                h.nombrePais = rst.getString(9);
                h.ciudad = rst.getString(10);
                h.fechaNacimiento = rst.getTimestamp(11);
                h.vehiculo = rst.getString(12);
                h.matricula = rst.getString(13);
                h.email = rst.getString(14);

                _array.add(h);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void rpt_ocupacionMensual(Date _mes, List<TableItem> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Util.calendar is shared static state, and this method leaves it moved one month ahead.
        // Any day of March gives desde as March 1 and hasta as April 1. hasta is exclusive.
        Util.calendar.setTime(_mes);
        Util.setCalendarToFirstDay();
        Date desde = Util.calendar.getTime();
        Util.calendar.add(Calendar.MONTH, 1);
        Date hasta = Util.calendar.getTime();

        StringBuilder query = new StringBuilder();
        query.append("select codestadia, fechaentrada, fechasalida from estadias_habitaciones where ");
        query.append(String.format("(fechaentrada >= '%s' and fechaentrada < '%s') ", sdf.format(desde), sdf.format(hasta)));
        query.append(String.format("or (fechasalida >= '%s' and fechasalida < '%s') ", sdf.format(desde), sdf.format(hasta)));
        // Also includes segments that started on or before the first day of the month and are
        // still open.
        query.append(String.format("or (fechaentrada <= '%s' and fechasalida is null)", sdf.format(desde)));

        ResultSet rst = getResultSet(query.toString());

        try {
            while (rst.next()) {
                TableItem ti = new TableItem();
                ti.codigo = rst.getInt(1);
                ti.fechaRegistro = rst.getTimestamp(2);
                ti.fechaEdicion = rst.getTimestamp(3);
                // wasNull reports on the last column read, so this line must stay directly after
                // reading column 3. CustomBoolean1 is true only when the stay segment has an exit
                // date.
                ti.CustomBoolean1 = !rst.wasNull();

                _array.add(ti);
            }

            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void resumen_Habitaciones(List<Habitacion> _array) {
        StringBuilder sql = new StringBuilder();
        sql.append("select a.codhabitacion, a.nombrehabitacion, a.codubicacion, b.nombreubicacion, c.fechasalidaestimada, a.codstatus from habitaciones as a");
        sql.append(" inner join ubicaciones as b on a.codubicacion=b.codubicacion");
        // Only open segments are joined. Rooms with none get a null fechaRegistro, and a room with
        // several open segments appears once per segment.
        sql.append(" left outer join estadias_habitaciones as c on a.codhabitacion=c.codhabitacion and c.cerrada=false");
        sql.append(" order by b.nombreubicacion, a.nombrehabitacion");

        ResultSet rst = getResultSet(sql.toString());

        try {
            while (rst.next()) {
                Habitacion h = new Habitacion();
                h.codHabitacion = rst.getInt(1);
                h.nombreHabitacion = rst.getString(2);
                h.codUbicacion = rst.getInt(3);
                h.nombreUbicacion = rst.getString(4);
                h.fechaRegistro = rst.getTimestamp(5);
                h.codStatus = rst.getInt(6);

                _array.add(h);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void beginTransaction() {
        if (dbSource == 1) {
            datapg.startTransaction();
        }
    }

    public static void rollbackTransaction() {
        if (dbSource == 1) {
            datapg.rollbackTransaction();
        }
    }

    public static void commitTransaction() {
        if (dbSource == 1) {
            datapg.commitTransaction();
        }
    }

    public static ResultSet getResultSet(String _query) {
        if (dbSource == 1) {
            return datapg.getResultSet(_query);
        }
        return null;
    }

    public static ResultSet getResultSetWithTransaction(Transaction _t) {
        if (dbSource == 1) {
            return datapg.getResultSetFromTransaction(_t);
        }
        return null;
    }

    /**
     * The connection string is stored only for the PostgreSQL source.
     */
    public static void initAppConnectionString(ConnectionString _cs) {
        if (dbSource == 1) {
            datapg.cs = _cs;
        }
    }

    public static checkResult checkConnection(ConnectionString _cs, HotelException _error) {
        checkResult result = checkResult.NOT_CONNECTED;
        if (dbSource == 1) {
            result = datapg.checkConnection(_cs, _error);
        }
        return result;
    }

    /**
     * Goes to datapg regardless of dbSource.
     */
    public static checkResult checkPostgreSQLConnection(ConnectionString _cs, HotelException _error) {
        return datapg.checkConnection(_cs, _error);
    }


    /**
     * Goes to datapg regardless of dbSource.
     */
    public static boolean createPostgreSQLDb(ConnectionString _cs, HotelException _error) {
        return datapg.createDb(_cs, _error);
    }

    private static String escapeStringLiteral(String _value) {
        // Inside E'' literals a backslash starts an escape, so it is doubled, and single quotes
        // are doubled as in standard SQL: O'B\x becomes O''B\\x.
        if (_value == null) return null;
        return _value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * A separator is added only when imagePath lacks a trailing one, so "/img" and "/img/" both
     * give "/img/a.jpg". imagePath must be set before this is called, since endsWith on null
     * throws.
     */
    public static String getFilenameInImagePath(String _filename) {
        return String.format("%s%s%s", imagePath, imagePath.endsWith(File.separator) ? "" : File.separator, _filename);
    }
}
