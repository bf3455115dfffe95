package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;

/**
 * Static report and lookup queries. Each method appends rows to the caller's list and never clears
 * it. On SQLException the error is logged and the list keeps whatever rows were added before the
 * failure. Closing the statement through rst.getStatement() also closes its result set under JDBC,
 * but this only happens on the success path.
 */
public class data {
    /**
     * Ranks products by the number of restaurant order lines with codstatus 3. The range excludes
     * _desde and includes _hasta, to the second. When counts tie, the order within the tie is left
     * to the database.
     */
    public static void rpt_Top10ProductosMasVendidos(Date _desde, Date _hasta, List<Producto> _array) {

        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder str=new StringBuilder();
        str.append("select a.codproducto, b.nombreproducto, count(a.*) from restaurante_ordenes_productos as a inner join productos as b");
        // The status column is unqualified, so it must stay unambiguous between the two joined
        // tables.
        str.append(String.format(" on a.codproducto=b.codproducto where a.fecharegistro > '%s' and a.fecharegistro <= '%s' and codstatus=3", sdf.format(_desde), sdf.format((_hasta))));
        str.append(" group by a.codproducto, b.nombreproducto order by count(a.*) desc limit 10");
        ResultSet rst= getResultSet(str.toString());
        try {
            while(rst.next()) {
                Producto p=new Producto();
                p.codProducto=rst.getInt(1);
                p.nombreProducto=rst.getString(2);
                p.cantidad = rst.getInt(3);
                _array.add(p);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Counts status-3 order lines per registering login, using the same exclusive/inclusive range
     * as the top-10 report. Each ListItem gets the count as its int and the login as its text.
     */
    public static void rpt_ProductosRestaurantePorUsuario(Date _desde, Date _hasta, List<ListItem> _array) {

        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder str=new StringBuilder();
        str.append("select loginregistro, count(*) from restaurante_ordenes_productos");
        str.append(String.format(" where fecharegistro > '%s' and fecharegistro <= '%s' and codstatus=3", sdf.format(_desde), sdf.format((_hasta))));
        str.append(" group by loginregistro");
        ResultSet rst= getResultSet(str.toString());
        try {
            while(rst.next()) {
                ListItem item=new ListItem(rst.getInt(2), rst.getString(1));
                _array.add(item);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The inner join drops products with no inventario row. Services are excluded. Rows are sorted
     * by type name.
     */
    public static void getResumenInventarioTipoProducto(ObservableList<Producto> _array) {
        StringBuilder sql=new StringBuilder();
        sql.append("select c.codtipoproducto, c.nombretipoproducto, sum(a.existencia) from inventario as a inner join productos as b on a.codproducto=b.codproducto");
        sql.append(" inner join tipos_producto as c on c.codtipoproducto=b.codtipoproducto");
        sql.append(" where b.servicio=false group by c.codtipoproducto order by c.nombretipoproducto");
        ResultSet rst=getResultSet(sql.toString());
        try{
            while(rst.next()) {
                Producto item=new Producto();
                item.codTipoProducto=rst.getInt(1);
                item.nombreTipoProducto=rst.getString(2);
                item.cantidad=rst.getInt(3);
                _array.add(item);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * _letra is used as a prefix: "a" becomes "a%". The match is case-insensitive, and % or _
     * inside _letra act as wildcards.
     */
    public static void getProductosRestaurante(String _letra, ObservableList<Producto> _array) {
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codproducto, a.codtipoproducto, a.nombreproducto, a.referencia, a.codigobarra, a.servicio, a.restaurante, a.foto, a.precio, a.stockminimo, a.fecharegistro, a.loginregistro, a.fechaedicion, a.loginedicion,");
        sql.append(" b.nombretipoproducto from productos as a inner join tipos_producto as b on a.codtipoproducto=b.codtipoproducto");
        sql.append(" where a.restaurante=true and a.nombreproducto ilike ? order by a.nombreproducto");
        Transaction t=new Transaction(sql.toString());
        t.addVarchar("_letra", _letra+"%");
        getProductosByTransaction(t, _array);
    }


    /**
     * Lists only products that track a minimum (stockminimo > 0) and are not services. The
     * comparison against stock is done row by row here rather than in the SQL.
     */
    public static void getProductoEnStockMinimo(ObservableList<Producto> _array) {
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codproducto, a.nombreproducto, a.foto, a.stockminimo, b.existencia from productos as a");
        sql.append(" left outer join inventario as b on a.codproducto=b.codproducto");
        sql.append(" where a.stockminimo > 0 and a.servicio=false");
        sql.append(" order by a.nombreproducto");
        int existencia=0;
        int stock=0;
        ResultSet rst=getResultSet(sql.toString());
        try{
            while(rst.next()){
                stock=rst.getInt(4);
                // The left join gives NULL existencia for products without an inventario row, and
                // those count as 0 on hand. For example, stockminimo 5 with no inventory row is
                // listed with cantidad 0.
                existencia=rst.getInt(5);
                if(rst.wasNull())
                    existencia=0;
                // The comparison is strict, so a product holding exactly its minimum is not
                // listed.
                if(existencia < stock) {
                    Producto p=new Producto();
                    p.codProducto=rst.getInt(1);
                    p.nombreProducto=rst.getString(2);
                    p.foto=rst.getString(3);
                    p.stockMinimo=stock;
                    p.cantidad=existencia;
                    _array.add(p);
                }
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Unlike the minimum-stock list, every non-service product of the type is returned, with
     * missing inventory shown as 0.
     */
    public static void getInventarioProductoPorTipo(int _codTipo, ObservableList<Producto> _array) {
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codproducto, a.nombreproducto, a.foto, a.stockminimo, b.existencia from productos as a");
        sql.append(" left outer join inventario as b on a.codproducto=b.codproducto");
        sql.append(String.format(" where a.codtipoproducto = %d and a.servicio=false", _codTipo));
        sql.append(" order by a.nombreproducto");
        int existencia=0;
        int stock=0;
        ResultSet rst=getResultSet(sql.toString());
        try{
            while(rst.next()){
                stock=rst.getInt(4);
                existencia=rst.getInt(5);
                if(rst.wasNull())
                    existencia=0;
                Producto p=new Producto();
                p.codProducto=rst.getInt(1);
                p.nombreProducto=rst.getString(2);
                p.foto=rst.getString(3);
                p.stockMinimo=stock;
                p.cantidad=existencia;
                _array.add(p);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The window is half-open and covers one calendar month: desde is the first day of _mes's
     * month, and hasta is one month later. The bounds are formatted as dates only, so the time of
     * day is dropped. Util.calendar is a shared static instance, and these calls overwrite its
     * state.
     */
    public static void getClienteNotasCredito(int _codCliente, Date _mes,  ObservableList<Nota> _array) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Util.calendar.setTime(_mes);
        Util.setCalendarToFirstDay();
        Date desde=Util.calendar.getTime();
        Util.calendar.add(Calendar.MONTH, 1);
        Date hasta=Util.calendar.getTime();
        StringBuilder sql=new StringBuilder();
        sql.append("select codnotacredito, codcliente, monto, obs, referencia, loginregistro, fecharegistro from clientes_notas_credito");
        sql.append(String.format(" where codcliente=%d", _codCliente));
        sql.append(String.format(" and fecharegistro >= '%s' and fecharegistro < '%s'", sdf.format(desde), sdf.format(hasta)));
        getClienteNotas(sql.toString(), _array);
    }

    public static void getClienteNotasDebito(int _codCliente, Date _mes, ObservableList<Nota> _array) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Util.calendar.setTime(_mes);
        Util.setCalendarToFirstDay();
        Date desde=Util.calendar.getTime();
        Util.calendar.add(Calendar.MONTH, 1);
        Date hasta=Util.calendar.getTime();
        StringBuilder sql=new StringBuilder();
        sql.append("select codnotadebito, codcliente, monto, obs, referencia, loginregistro, fecharegistro from clientes_notas_debito");
        sql.append(String.format(" where codcliente=%d", _codCliente));
        sql.append(String.format(" and fecharegistro >= '%s' and fecharegistro < '%s'", sdf.format(desde), sdf.format(hasta)));
        getClienteNotas(sql.toString(), _array);
    }

    /**
     * The query must return the columns in this order: note id, codcliente, monto, obs,
     * referencia, loginregistro, fecharegistro. Both the credit and the debit queries follow that
     * shape.
     */
    public static void getClienteNotas(String _sql, ObservableList<Nota> _array) {
        ResultSet rst= getResultSet(_sql);
        try {
            while(rst.next()) {
                Nota n=new Nota();
                n.codNota=rst.getInt(1);
                n.codCliente=rst.getInt(2);
                n.monto=rst.getBigDecimal(3);
                n.obs=rst.getString(4);
                n.referencia=rst.getString(5);
                n.loginRegistro=rst.getString(6);
                n.fechaRegistro=rst.getTimestamp(7);
                _array.add(n);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Every row has one open room segment for the current room. Because of the inner joins on
     * huespedes, a stay is returned once per registered guest, and stays with no guests are
     * excluded.
     */
    public static void searchEstadias(String _expression, ObservableList<Estadia> _array) {
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codestadia, a.codreservacion, a.codcliente, a.codtarifa, a.codhabitacionactual,  b.fechaentrada, b.fechasalidaestimada, c.nombrehabitacion, c.foto, d.nombrecliente, e.nombretarifa, a.cerrada from estadias as a");
        sql.append(" inner join estadias_habitaciones as b on a.codestadia=b.codestadia and a.codhabitacionactual=b.codhabitacion and b.cerrada=false");
        sql.append(" inner join habitaciones as c on a.codhabitacionactual=c.codhabitacion");
        sql.append(" inner join clientes as d on a.codcliente=d.codcliente");
        sql.append(" inner join tarifas as e on a.codtarifa=e.codtarifa");
        sql.append(" inner join estadias_huespedes as eh on a.codestadia=eh.codestadia");
        sql.append(" inner join huespedes as h on eh.documento=h.documento");

        // A numeric expression is also looked up by codestadia. The text search below runs for
        // every expression.
        if(Util.isNumeric(_expression))
            getEstadiasFromQuery(String.format("%s where a.codestadia=%s order by a.codestadia", sql.toString(), _expression), _array);

        // Each field is matched case-insensitively with the expression wrapped in %, so it matches
        // anywhere in the text.
        Transaction t=new Transaction(String.format("%s where c.nombrehabitacion ilike ? or d.nombrecliente ilike ? or h.apellidos ilike ?  or h.nombres ilike ? order by a.codestadia", sql.toString()));
        t.addVarchar("_nombrehabitacion", "%"+_expression+"%");
        t.addVarchar("_nombrecliente", "%"+_expression+"%");
        t.addVarchar("_apellidos", "%"+_expression+"%");
        t.addVarchar("_nombres", "%"+_expression+"%");
        getEstadiasFromTransaction(t, _array);

    }

    /**
     * Highest saldo first.
     */
    public static void getClienteSaldos(ObservableList<Total> _array) {
        ResultSet rst= getResultSet("select codcliente, nombrecliente, saldo from clientes order by saldo desc");
        try {
            while(rst.next()) {
                Total t=new Total();
                t.codigo=rst.getInt(1);
                t.nombre=rst.getString(2);
                t.total=rst.getBigDecimal(3);
                _array.add(t);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Builds one movement per row, with a label taken from the first non-null source id.
     */
    public static void getClienteMovimientos(int _codCliente, ObservableList<Cliente.Movimiento> _array) {
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codmovimiento, a.codfactura, a.codnotadebito, a.codnotacredito, a.codpagocliente, a.debe, a.haber, a.loginregistro, a.fecharegistro, b.tipopago");
        sql.append("  from clientes_movimientos as a");
        sql.append(" left outer join clientes_pagos as b on a.codpagocliente=b.codpagocliente");
        sql.append(String.format(" where a.codcliente=%d order by a.fecharegistro", _codCliente));
        ResultSet rst= getResultSet(sql.toString());
        try {
            while(rst.next()) {
                int codigo;
                Cliente.Movimiento cm=new Cliente.Movimiento();
                cm.codMovimiento=rst.getInt(1);
                // getInt returns 0 for SQL NULL, so wasNull() is the only way to tell which id
                // column is filled. The checks run in a fixed order: factura, then nota debito,
                // then nota credito, then pago. If several ids are set on one row, the earliest in
                // that order names it. If none are set, cm.nombre is left unassigned.
                codigo=rst.getInt(2);
                if(!rst.wasNull()) {
                    cm.nombre=String.format(Util.getLangString("lbl_factura_x"), codigo);
                } else {
                    codigo=rst.getInt(3);
                    if(!rst.wasNull())
                        cm.nombre=String.format(Util.getLangString("lbl_nota_debito_x"), codigo);
                    else {
                        codigo=rst.getInt(4);
                        if(!rst.wasNull())
                            cm.nombre=String.format(Util.getLangString("lbl_nota_credito_x"), codigo);
                        else {
                            codigo=rst.getInt(5);
                            if(!rst.wasNull())
                                cm.nombre=String.format("%s (%s)", Util.getNombreTipoPago(rst.getInt(10)), Util.getLangString("lbl_pago"));
                        }
                    }
                }
                cm.debe=rst.getBigDecimal(6);
                cm.haber=rst.getBigDecimal(7);
                cm.loginRegistro=rst.getString(8);
                cm.fechaRegistro=rst.getTimestamp(9);
                _array.add(cm);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Only status-1 facturas registered within _mes's calendar month are returned, using the same
     * half-open window as the notes.
     */
    public static void getClienteFacturasPendientes(int _codCliente, Date _mes, ObservableList<Factura> _array) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Util.calendar.setTime(_mes);
        Util.setCalendarToFirstDay();
        Date desde=Util.calendar.getTime();
        Util.calendar.add(Calendar.MONTH, 1);
        Date hasta=Util.calendar.getTime();
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codfactura, a.codcliente, a.codestadia, a.documento, a.diascredito, a.fechavencimiento, a.status, a.obs, a.obsanulada, a.loginregistro, a.fecharegistro, a.loginedicion, a.fechaedicion,");
        sql.append(" b.nombrecliente, c.nombres, c.apellidos, sum(e.total) from facturas as a inner join clientes as b on a.codcliente=b.codcliente");
        sql.append(" left outer join huespedes as c on a.documento=c.documento");
        // The ventas joins are outer, so a factura with no sales lines still appears, with a NULL
        // sum.
        sql.append(" left outer join ventas as d on a.codfactura=d.codfactura");
        sql.append(" left outer join ventas_productos as e on d.codventa=e.codventa");
        sql.append(String.format(" where a.codcliente=%d and a.status=1", _codCliente));
        sql.append(String.format(" and a.fecharegistro >='%s' and a.fecharegistro < '%s'", sdf.format(desde), sdf.format(hasta)));
        sql.append(" group by a.codfactura, b.nombrecliente, c.nombres, c.apellidos  order by a.codfactura");
        getFacturasByQuery(sql.toString(), _array);

    }

    /**
     * Covers exactly one day, from the first hour of _dia up to the same hour on the next day.
     */
    public static void getFacturasPorDia(Date _dia, ObservableList<Factura> _array) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Util.calendar.setTime(_dia);
        Util.setCalendarToFirstHour();
        Date desde=Util.calendar.getTime();
        Util.calendar.add(Calendar.DATE, 1);
        Date hasta=Util.calendar.getTime();
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codfactura, a.codcliente, a.codestadia, a.documento, a.diascredito, a.fechavencimiento, a.status, a.obs, a.obsanulada, a.loginregistro, a.fecharegistro, a.loginedicion, a.fechaedicion,");
        sql.append(" b.nombrecliente, c.nombres, c.apellidos, sum(e.total) from facturas as a inner join clientes as b on a.codcliente=b.codcliente");
        sql.append(" left outer join huespedes as c on a.documento=c.documento");
        sql.append(" left outer join ventas as d on a.codfactura=d.codfactura");
        sql.append(" left outer join ventas_productos as e on d.codventa=e.codventa");
        sql.append(String.format(" where a.fecharegistro >='%s' and a.fecharegistro < '%s'", sdf.format(desde), sdf.format(hasta)));
        sql.append(" group by a.codfactura, b.nombrecliente, c.nombres, c.apellidos  order by a.codfactura");
        getFacturasByQuery(sql.toString(), _array);
    }

    public static void getMesasWithOrdenes(String _login, ObservableList<Orden> _array) {
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codmesa, a.nombremesa, b.codorden, b.loginregistro, b.fecharegistro, b.loginedicion, b.fechaedicion, b.codstatus from mesas as a");
        // The status and login filters are appended to the ON clause, not a WHERE. Because of
        // that, every mesa is returned, including mesas whose orders don't match; those come back
        // with NULL order columns.
        sql.append(" left outer join restaurante_ordenes as b on a.codmesa=b.codmesa ");
        // A login selects only status-1 orders last edited by that login. ilike makes the match
        // case-insensitive. Without a login, status 1 or 2 orders that have no codventa yet are
        // returned.
        if(_login != null)
            sql.append(String.format(" and b.codstatus=1 and b.loginedicion ilike '%s'", _login.replace("'", "''")));
        else
            sql.append(" and b.codstatus in (1,2) and b.codventa is null");
        sql.append(" order by b.fechaedicion, a.nombremesa");
        ResultSet rst=getResultSet(sql.toString());
        try {
            while(rst.next()) {
                Orden o=new Orden();
                o.codMesa=rst.getInt(1);
                o.nombreMesa=rst.getString(2);
                // A mesa with no matching order reads codOrden as 0 with wasNull() true. The order
                // fields then stay unset, and the mesa is still added.
                o.codOrden=rst.getInt(3);
                if(!rst.wasNull()) {
                    o.loginRegistro=rst.getString(4);
                    o.fechaRegistro=rst.getTimestamp(5);
                    o.loginEdicion=rst.getString(6);
                    o.fechaEdicion=rst.getTimestamp(7);
                    o.codStatus=rst.getInt(8);
                }
                _array.add(o);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void getOrdenProductos(int _codOrden, ObservableList<Orden.Producto> _array) {
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codordenproducto, a.codorden, a.codproducto, a.codstatus, a.obs, a.loginregistro, a.fecharegistro, a.loginedicion, a.fechaedicion,");
        sql.append(" b.nombreproducto, b.foto, b.precio from restaurante_ordenes_productos as a inner join productos as b on a.codproducto=b.codproducto");
        sql.append(String.format(" where a.codorden=%d order by a.fechaedicion", _codOrden));
        getOrdenProductosByQuery(sql.toString(), _array);
    }

    /**
     * Only codstatus 1 lines are returned, oldest id first.
     */
    public static void getCocinaOrdenesPendientes(ObservableList<Orden.Producto> _array) {
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codordenproducto, a.codorden, a.codproducto, a.codstatus, a.obs, a.loginregistro, a.fecharegistro, a.loginedicion, a.fechaedicion,");
        sql.append(" b.nombreproducto, b.foto, b.precio from restaurante_ordenes_productos as a inner join productos as b on a.codproducto=b.codproducto");
        sql.append(" where a.codstatus=1 order by a.codordenproducto");
        getOrdenProductosByQuery(sql.toString(), _array);
    }

    /**
     * Columns must come in the order read below, ending with nombreproducto, foto and precio from
     * productos.
     */
    public static void getOrdenProductosByQuery(String _query, ObservableList<Orden.Producto> _array){
        ResultSet rst= getResultSet(_query);
        try {
            while(rst.next()) {
                Orden.Producto po=new Orden.Producto();
                po.codOrdenProducto=rst.getInt(1);
                po.codOrden=rst.getInt(2);
                po.codProducto=rst.getInt(3);
                po.codStatus=rst.getInt(4);
                po.obs=rst.getString(5);
                po.loginRegistro=rst.getString(6);
                po.fechaRegistro=rst.getTimestamp(7);
                po.loginEdicion=rst.getString(8);
                po.fechaEdicion=rst.getTimestamp(9);
                po.nombreProducto=rst.getString(10);
                po.foto=rst.getString(11);
                po.precio=rst.getBigDecimal(12);
                _array.add(po);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void getProductoRestauranteIniciales(ObservableList<String> _array) {
        // Distinct first letters of restaurant products, upper-cased after reading. The database
        // sorts before the upper-casing, so a mixed-case initial may show up both ways in the
        // list.
        ResultSet rst= getResultSet("select distinct(substring(nombreproducto, 1,1)) from productos where restaurante=true order by substring(nombreproducto, 1,1)");
        try {
            while(rst.next())
                _array.add(rst.getString(1).toUpperCase());
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * CustomInt1 carries the room count for each status and type pair.
     */
    public static void getResumenHabitacionesStatusTipo(List<TableItem> _array){
        ResultSet rst= getResultSet("select a.codstatus, b.nombretipo, count(a.*) from habitaciones as a inner join tiposhabitacion as b on a.codtipo=b.codtipo group by a.codstatus, b.nombretipo order by a.codstatus, b.nombretipo");
        try {
            while(rst.next()) {
                TableItem ti=new TableItem();
                ti.codigo=rst.getInt(1);
                ti.nombre=rst.getString(2);
                ti.CustomInt1=rst.getInt(3);
                _array.add(ti);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true only when the guest has a row for that stay. When it returns false, _he is not
     * modified. Single quotes in _documento are doubled before it goes into the literal.
     */
    public static boolean getHuespedRating(String _documento, int _codEstadia, Huesped.Estadia _he){
        boolean returnValue=false;
        ResultSet rst= getResultSet(String.format("select score, obs from estadias_huespedes where documento='%s' and codestadia=%d", _documento == null ? null : _documento.replace("'", "''"), _codEstadia));
        try {
            if(rst.next()){
                _he.score=rst.getInt(1);
                _he.obs=rst.getString(2);
                returnValue=true;
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }

    /**
     * The 20 highest codfactura registered by _user. Each item uses the number both as its id and
     * as its text.
     */
    public static void getUltimasFacturasPOS(String _user, ObservableList<ListItem> _array){
        ResultSet rst= getResultSet(String.format("select codfactura from facturas where loginregistro='%s' order by codfactura desc limit 20", _user == null ? null : _user.replace("'", "''")));
        try {
            while(rst.next()) {
                _array.add(new ListItem(rst.getInt(1), String.valueOf(rst.getInt(1))));
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
