package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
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
     * Matches products by name or barcode as a case-insensitive substring. An empty expression
     * becomes "%%" and matches every non-null name.
     */
    public static void searchProductos (String _expression,ObservableList<Producto> _array){
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codproducto, a.codtipoproducto, a.nombreproducto, a.referencia, a.codigobarra, a.servicio, a.restaurante, a.foto, a.precio, a.stockminimo, a.fecharegistro, a.loginregistro, a.fechaedicion, a.loginedicion,");
        sql.append(" b.nombretipoproducto from productos as a inner join tipos_producto as b on a.codtipoproducto=b.codtipoproducto");
        sql.append(" where a.nombreproducto ilike ? or a.codigobarra ilike ? order by a.nombreproducto");
        Transaction t=new Transaction(sql.toString());
        // Values bind in the order of the ? marks, one per mark. Both marks get the same pattern.
        t.addVarchar("_a", "%"+_expression+"%");
        t.addVarchar("_a", "%"+_expression+"%");
        getProductosByTransaction(t,_array);
    }
    
    /**
     * Reads columns by position, so any transaction passed here must select the same 15 columns in
     * the order used by searchProductos.
     */
    public static void getProductosByTransaction (Transaction _t,ObservableList<Producto> _array){
        ResultSet rst=getResultSetWithTransaction(_t);
        try {
            while (rst.next()) {
                Producto p=new Producto();
                p.codProducto=rst.getInt(1);
                p.codTipoProducto=rst.getInt(2);
                p.nombreProducto=rst.getString(3);
                p.referencia=rst.getString(4);
                p.codigoBarra=rst.getString(5);
                p.servicio=rst.getBoolean(6);
                p.restaurante=rst.getBoolean(7);
                p.foto=rst.getString(8);
                p.precio=rst.getBigDecimal(9);
                p.stockMinimo=rst.getInt(10);
                p.fechaRegistro=rst.getTimestamp(11);
                p.loginRegistro=rst.getString(12);
                p.fechaEdicion=rst.getTimestamp(13);
                p.loginEdicion=rst.getString(14);
                p.nombreTipoProducto=rst.getString(15);
                _array.add(p);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
            
    /**
     * Returns null when no product has this code. This select puts each login before its date, the
     * reverse of searchProductos, and the indexes below follow that order. nombreTipoProducto is
     * not filled here.
     */
    public static Producto getProducto (int _codProducto){
        StringBuilder sql=new StringBuilder();
        sql.append("select codproducto, codtipoproducto, nombreproducto, referencia, codigobarra, servicio, restaurante, foto, precio, stockminimo, loginregistro, fecharegistro, loginedicion, fechaedicion");
        sql.append(String.format(" from productos where codproducto=%d order by nombreproducto", _codProducto));
        ResultSet rst=getResultSet(sql.toString());
        Producto p=null;
        try {
            if (rst.next()) {
                p=new Producto();
                p.codProducto=rst.getInt(1);
                p.codTipoProducto=rst.getInt(2);
                p.nombreProducto=rst.getString(3);
                p.referencia=rst.getString(4);
                p.codigoBarra=rst.getString(5);
                p.servicio=rst.getBoolean(6);
                p.restaurante=rst.getBoolean(7);
                p.foto=rst.getString(8);
                p.precio=rst.getBigDecimal(9);
                p.stockMinimo=rst.getInt(10);
                p.loginRegistro=rst.getString(11);
                p.fechaRegistro=rst.getTimestamp(12);
                p.loginEdicion=rst.getString(13);
                p.fechaEdicion=rst.getTimestamp(14);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return p;
    }
    
    /**
     * Because of the inner join, a user whose codnivel has no row in niveles is not listed.
     */
    public static void getUsers (ObservableList<Usuario> _array){
        StringBuilder sql=new StringBuilder();
        sql.append("select a.userlogin, a.userpassword, a.codnivel, a.descripcion, a.foto, a.loginregistro, a.fecharegistro, a.loginedicion, a.fechaedicion, b.nombrenivel from usuarios as a");
        sql.append(" inner join niveles as b on a.codnivel=b.codnivel order by a.userlogin");
        ResultSet rst=getResultSet(sql.toString());
        try {
            while (rst.next()) {
                Usuario u=new Usuario();
                u.userLogin=rst.getString(1);
                u.userPassword=rst.getString(2);
                u.codNivel=rst.getInt(3);
                u.descripcion=rst.getString(4);
                u.foto=rst.getString(5);
                u.loginRegistro=rst.getString(6);
                u.fechaRegistro=rst.getTimestamp(7);
                u.loginEdicion=rst.getString(8);
                u.fechaEdicion=rst.getTimestamp(9);
                u.nombreNivel=rst.getString(10);
                _array.add(u);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds one Valor per row of valores. A NULL column leaves that field at whatever the Valor
     * constructor set.
     */
    public static void getValores(List<Valor> _array) {
        ResultSet rst=getResultSet("select item, stringvalue, integervalue, timevalue, moneyvalue from valores");
        try {
            while (rst.next()) {
                Valor v=new Valor(rst.getString(1));
                String stringValue=rst.getString(2);
                // wasNull reports on the most recent getter only, so each check must come directly
                // after its own read. getInt returns 0 for NULL, and that 0 is never stored.
                if(!rst.wasNull())v.stringValue=stringValue;
                int integerValue=rst.getInt(3);
                if(!rst.wasNull())v.integerValue=integerValue;
                Time timeValue=rst.getTime(4);
                if(!rst.wasNull())v.timeValue=timeValue;
                BigDecimal moneyValue=rst.getBigDecimal(5);
                if(!rst.wasNull())v.moneyValue=moneyValue;
                _array.add(v);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads the inventory entries registered in the month that contains _mes, newest code first.
     */
    public static void getEntradasInventario(Date _mes, ObservableList<EntradaInventario> _array) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        // Util.calendar is shared static state. This method moves it, and callers must not expect
        // it to keep its earlier value.
        Util.calendar.setTime(_mes);
        Util.setCalendarToFirstDay();
        Date desde=Util.calendar.getTime();
        // The upper bound is one month after the start. For a day anywhere in month M, the range
        // runs from the 1st of M to the 1st of M+1.
        Util.calendar.add(Calendar.MONTH, 1);
        Date hasta=Util.calendar.getTime();
        StringBuilder sql=new StringBuilder();
        sql.append("select codentrada, obs, loginregistro, fecharegistro from entradas_inventario");
        Util.calendar.setTime(_mes);
        // Both bounds are strict, and the literals have no time part.
        sql.append(String.format(" where (fecharegistro > '%s'", sdf.format(desde)));
        Util.calendar.add(Calendar.MONTH, 1);
        sql.append(String.format(" and fecharegistro < '%s')", sdf.format(hasta)));
        sql.append(" order by codentrada desc");
        ResultSet rst=getResultSet(sql.toString());
        try {
            while (rst.next()) {
                EntradaInventario ei=new EntradaInventario();
                ei.codEntrada=rst.getInt(1);
                ei.obs=rst.getString(2);
                ei.loginRegistro=rst.getString(3);
                ei.fechaRegistro=rst.getTimestamp(4);
                _array.add(ei);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills only code, name, photo and cantidad for each product of one inventory entry.
     */
    public static void getEntradaInventarioProductos(int _codEntrada, ObservableList<Producto> _array) {
        ResultSet rst=getResultSet(String.format("select a.codproducto, b.nombreproducto, b.foto, a.cantidad from entradas_inventario_productos as a inner join productos as b on a.codproducto=b.codproducto where a.codentrada=%d", _codEntrada));
        try {
            while (rst.next()) {
                Producto p=new Producto();
                p.codProducto=rst.getInt(1);
                p.nombreProducto=rst.getString(2);
                p.foto=rst.getString(3);
                p.cantidad=rst.getInt(4);
                _array.add(p);
            }
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Substring search on name or barcode that leaves out products with servicio=true. Rows come
     * back in no set order.
     */
    public static void getSearchProductos(String _expression, ObservableList<Producto> _array) {
        Transaction t=new Transaction("select codproducto, nombreproducto, foto from productos where (nombreproducto ilike ? or codigobarra ilike ?) and servicio=false");
        // Two ? marks, so exactly two values, in this order.
        t.addVarchar("_1", "%"+_expression+"%");
        t.addVarchar("_2", "%"+_expression+"%");
        ResultSet rst=getResultSetWithTransaction(t);
        try {
            while (rst.next()) {
                Producto p=new Producto();
                p.codProducto=rst.getInt(1);
                p.nombreProducto=rst.getString(2);
                p.foto=rst.getString(3);
                _array.add(p);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lists rooms of one type that are free for the whole span from _desde to _hasta, sorted by
     * name.
     */
    public static void getAlternativas(Date _desde, Date _hasta, int _codTipoHabitacion, boolean _isEntradaSearch, ObservableList<Habitacion> _array) {
        // Times are compared to the second and are written into the SQL as quoted literals, so
        // this pattern must stay one the database parses as a timestamp.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codhabitacion, a.nombrehabitacion, a.capacidad, a.codtipo, a.codubicacion, a.codstatus, a.disponible, a.foto, b.nombretipo, c.nombreubicacion from habitaciones as a");
        sql.append(" inner join tiposhabitacion as b on a.codtipo=b.codtipo");
        sql.append(" inner join ubicaciones as c on a.codubicacion=c.codubicacion");
        // An entry search accepts only rooms with codstatus 1. Any other search accepts every
        // status except 4.
        sql.append(String.format(" where a.codtipo=%d and %s", _codTipoHabitacion,_isEntradaSearch?"a.codstatus = 1":"a.codstatus <> 4"));
        // skip rooms whose active reservations or open stays overlap the requested period
        sql.append(" and a.codhabitacion not in (select codhabitacion from reservaciones where status in (1, 2) and (");
        // The four tests cover every overlap: the start falls inside a reservation, the end falls
        // inside one, the period contains one, or one contains the period. All bounds are
        // inclusive, so a reservation ending at exactly the same second as _desde still blocks the
        // room.
        sql.append(String.format("(fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_desde), sdf.format(_desde)));
        sql.append(String.format(" or (fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_hasta), sdf.format(_hasta)));
        sql.append(String.format(" or (fechaentrada >= '%s' and fechasalida <= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        sql.append(String.format(" or (fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        sql.append("))");
        // Open stays get the same four overlap tests, measured against their estimated departure.
        // Stays with cerrada=true never block a room.
        sql.append(" and a.codhabitacion not in (select codhabitacion from estadias_habitaciones where cerrada=false and (");
        sql.append(String.format("(fechaentrada <= '%s' and fechasalidaestimada >= '%s')", sdf.format(_desde), sdf.format(_desde)));
        sql.append(String.format(" or (fechaentrada <= '%s' and fechasalidaestimada >= '%s')", sdf.format(_hasta), sdf.format(_hasta)));
        sql.append(String.format(" or (fechaentrada >= '%s' and fechasalidaestimada <= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        sql.append(String.format(" or (fechaentrada <= '%s' and fechasalidaestimada >= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        sql.append(")) order by nombrehabitacion");
        ResultSet rst=getResultSet(sql.toString());
        try {
            while (rst.next()) {
                Habitacion h=new Habitacion();
                h.codHabitacion=rst.getInt(1);
                h.nombreHabitacion=rst.getString(2);
                h.capacidad=rst.getInt(3);
                h.codTipo=rst.getInt(4);
                h.codUbicacion=rst.getInt(5);
                h.codStatus=rst.getInt(6);
                h.disponible=rst.getBoolean(7);
                h.foto=rst.getString(8);
                h.nombreTipo=rst.getString(9);
                h.nombreUbicacion=rst.getString(10);
                _array.add(h);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills the caller's Habitacion in place rather than returning a new one.
     */
    public static boolean getHabitacion(int _codHabitacion, Habitacion _h) {
        boolean returnValue=false;
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codhabitacion, a.nombrehabitacion, a.capacidad, a.codtipo, a.codubicacion, a.codstatus, a.disponible, a.foto, b.nombretipo, c.nombreubicacion from habitaciones as a");
        sql.append(" inner join tiposhabitacion as b on a.codtipo=b.codtipo");
        sql.append(" inner join ubicaciones as c on a.codubicacion=c.codubicacion");
        sql.append(String.format(" where a.codhabitacion=%d", _codHabitacion));
        ResultSet rst=getResultSet(sql.toString());
        try {
            if(rst.next()){
                _h.codHabitacion=rst.getInt(1);
                _h.nombreHabitacion=rst.getString(2);
                _h.capacidad=rst.getInt(3);
                _h.codTipo=rst.getInt(4);
                _h.codUbicacion=rst.getInt(5);
                _h.codStatus=rst.getInt(6);
                _h.disponible=rst.getBoolean(7);
                _h.foto=rst.getString(8);
                _h.nombreTipo=rst.getString(9);
                _h.nombreUbicacion=rst.getString(10);
            }
            rst.getStatement().close();
            returnValue=true;
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }
    
    
    /**
     * The arguments are formatted in the order tarifa, tipo, temporada, servicio. That matches the
     * where clause, not the parameter list.
     */
    public static void getPrecios(int _codTarifa, int _codTemporada, int _codServicio, int _codTipo, ObservableList<BigDecimal> _array) {
        ResultSet rst=getResultSet(String.format("select precio1, precio2, precio3, precio4 from tarifas_detalles where codtarifa=%d and codtipo=%d and codtemporada=%d and codservicio=%d",_codTarifa, _codTipo, _codTemporada, _codServicio));
        try {
            // Only non-null prices are added, so the list holds 0 to 4 entries and positions can
            // shift. If precio2 is NULL, precio3 ends up at index 1.
            if(rst.next()){
                BigDecimal p=rst.getBigDecimal(1);
                if(!rst.wasNull())_array.add(p);
                p=rst.getBigDecimal(2);
                if(!rst.wasNull())_array.add(p);
                p=rst.getBigDecimal(3);
                if(!rst.wasNull())_array.add(p);
                p=rst.getBigDecimal(4);
                if(!rst.wasNull())_array.add(p);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true only when a guest with exactly this document exists.
     */
    public static boolean getHuesped(String _documento, Huesped h) {
        Transaction t=new Transaction("select tipodoc, documento, nombres, apellidos, telefono, email, codpais, ciudad, direccion, fechanacimiento, vehiculo, matricula from huespedes where documento = ?");
        t.addVarchar("_documento", _documento);
        boolean returnValue=false;
        ResultSet rst=getResultSetWithTransaction(t);
        try {
            if(rst.next()){
                returnValue=true;
                h.tipoDoc=rst.getInt(1);
                h.documento=rst.getString(2);
                h.nombres=rst.getString(3);
                h.apellidos=rst.getString(4);
                h.telefono=rst.getString(5);
                h.email=rst.getString(6);
                int codPais=rst.getInt(7);
                // On NULL, codPais and fechaNacimiento keep the values h already had, because
                // getInt would give 0 and getTimestamp null.
                if(!rst.wasNull())h.codPais=codPais;
                h.ciudad=rst.getString(8);
                h.direccion=rst.getString(9);
                Timestamp fechaNac=rst.getTimestamp(10);
                if(!rst.wasNull())h.fechaNacimiento=fechaNac;
                h.vehiculo=rst.getString(11);
                h.matricula=rst.getString(12);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }

    /**
     * Three ? marks (document, first names, last names), each bound to the same pattern.
     */
    public static void searchHuespedes(String _expression, ObservableList<Huesped> _array) {
        Transaction t=new Transaction("select tipodoc, documento, nombres, apellidos, telefono, email, codpais, ciudad, direccion, fechanacimiento, vehiculo, matricula from huespedes where documento ilike ? or nombres ilike ? or apellidos ilike ? order by nombres");
        t.addVarchar("_documento", "%"+_expression+"%");
        t.addVarchar("_documento", "%"+_expression+"%");
        t.addVarchar("_documento", "%"+_expression+"%");
        getHuespedesWithTransaction(t,_array);
    }

    /**
     * Lists guests linked to any stay with cerrada=false. There is no distinct, so a guest in
     * several open stays appears once per stay.
     */
    public static void searchHuespedesVigentes(ObservableList<Huesped> _array) {
        StringBuilder sql=new StringBuilder();
        sql.append("select a.tipodoc, a.documento, a.nombres, a.apellidos, a.telefono, a.email, a.codpais, a.ciudad, a.direccion, a.fechanacimiento, a.vehiculo, a.matricula from huespedes as a");
        sql.append(" inner join estadias_huespedes as eh on a.documento=eh.documento");
        sql.append(" inner join estadias as e on eh.codestadia=e.codestadia");
        sql.append(" where e.cerrada=false order by a.nombres");
        Transaction t=new Transaction(sql.toString());
        getHuespedesWithTransaction(t,_array);
    }

    /**
     * Reads columns by position in the order of the huespedes select used by getHuesped and
     * searchHuespedes, and appends every row to _array.
     */
    public static void getHuespedesWithTransaction(Transaction _t, ObservableList<Huesped> _array) {
        ResultSet rst=getResultSetWithTransaction(_t);
        try {
            while(rst.next()){
                Huesped h=new Huesped();
                h.tipoDoc=rst.getInt(1);
                h.documento=rst.getString(2);
                h.nombres=rst.getString(3);
                h.apellidos=rst.getString(4);
                h.telefono=rst.getString(5);
                h.email=rst.getString(6);
                int codPais=rst.getInt(7);
                if(!rst.wasNull())h.codPais=codPais;
                h.ciudad=rst.getString(8);
                h.direccion=rst.getString(9);
                Timestamp fechaNac=rst.getTimestamp(10);
                if(!rst.wasNull())h.fechaNacimiento=fechaNac;
                h.vehiculo=rst.getString(11);
                h.matricula=rst.getString(12);
                _array.add(h);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Every join is an inner join, so a reservation whose type, room, client, rate, season or
     * service row is missing gives false and leaves _r untouched.
     */
    public static boolean getReservacion(int _codReservacion, Reservacion _r) {
        boolean returnValue=false;
        StringBuilder sql=new StringBuilder();
        // The 19 reservation columns come first and the 7 joined names follow. The getters below
        // depend on this exact order.
        sql.append("select a.codreservacion, a.fechaentrada, a.fechasalida, a.codtipo, a.codhabitacion, a.codcliente, a.codtarifa, a.codtemporada, a.codservicio, a.obs, a.obsanulacion, a.status, a.precio, a.tipotarifa, a.total, a.loginregistro, a.fecharegistro, a.loginedicion, a.fechaedicion,");
        sql.append(" b.nombretipo, c.nombrehabitacion, c.foto, d.nombrecliente, e.nombretarifa, f.nombretemporada, g.nombreservicio from reservaciones as a");
        sql.append(" inner join tiposhabitacion as b on a.codtipo=b.codtipo");
        sql.append(" inner join habitaciones as c on a.codhabitacion=c.codhabitacion");
        sql.append(" inner join clientes as d on a.codcliente=d.codcliente");
        sql.append(" inner join tarifas as e on a.codtarifa=e.codtarifa");
        sql.append(" inner join temporadas as f on a.codtemporada=f.codtemporada");
        sql.append(" inner join servicios as g on a.codservicio=g.codservicio");
        sql.append(String.format(" where a.codreservacion=%d", _codReservacion));
        ResultSet rst=getResultSet(sql.toString());
        try {
            if(rst.next()){
                returnValue=true;
                _r.codReservacion=rst.getInt(1);
                _r.fechaEntrada=rst.getTimestamp(2);
                _r.fechaSalida=rst.getTimestamp(3);
                _r.codTipo=rst.getInt(4);
                _r.codHabitacion=rst.getInt(5);
                _r.codCliente=rst.getInt(6);
                _r.codTarifa=rst.getInt(7);
                _r.codTemporada=rst.getInt(8);
                _r.codServicio=rst.getInt(9);
                _r.obs=rst.getString(10);
                _r.obsAnulacion=rst.getString(11);
                _r.status=rst.getInt(12);
                _r.precio=rst.getBigDecimal(13);
                _r.tipoTarifa=rst.getInt(14);
                _r.total=rst.getBigDecimal(15);
                _r.loginRegistro=rst.getString(16);
                _r.fechaRegistro=rst.getTimestamp(17);
                _r.loginEdicion=rst.getString(18);
                _r.fechaEdicion=rst.getTimestamp(19);
                _r.nombreTipo=rst.getString(20);
                _r.nombreHabitacion=rst.getString(21);
                _r.foto=rst.getString(22);
                _r.nombreCliente=rst.getString(23);
                _r.nombreTarifa=rst.getString(24);
                _r.nombreTemporada=rst.getString(25);
                _r.nombreServicio=rst.getString(26);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }

    
}
