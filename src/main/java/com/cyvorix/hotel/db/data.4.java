package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;
import java.math.BigDecimal;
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
 * Search and lookup routines for reservations, stays, stay rooms, sales and taxes.
 */
public class data {
    
    public static int tipoTarifa=0;   
    
    /**
     * Appends matches to _array in three passes: exact code, room name, then guest document or
     * names. With _isEntradaSearch true, every pass is limited to status 1 or 2.
     */
    public static void searchReservaciones(String _expression,boolean _isEntradaSearch,ObservableList<Reservacion> _array){
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codreservacion, a.fechaentrada, a.fechasalida, a.status, b.nombrehabitacion, c.nombretarifa, d.nombrecliente, b.foto from reservaciones as a");
        sql.append(" inner join habitaciones as b on a.codhabitacion=b.codhabitacion");
        sql.append(" inner join tarifas as c on a.codtarifa=c.codtarifa");
        sql.append(" inner join clientes as d on a.codcliente=d.codcliente");
        // A numeric expression is first tried as an exact reservation code. It then still goes
        // through the room name and guest passes, so a number can also match room names or
        // documents.
        if(Util.isNumeric(_expression)){
            // _expression is placed into the SQL text here, and Util.isNumeric is the only thing
            // standing between it and the query. The later passes bind it as a parameter instead.
            ResultSet rst=getResultSet(String.format("%s where a.codreservacion=%s %s",sql.toString(),
                                                                                       _expression,
                                                                (_isEntradaSearch)?" and a.status in (1,2)":""));
            try {
                while(rst.next()){
                    Reservacion r=new Reservacion();
                    r.codReservacion=rst.getInt(1);
                    r.fechaEntrada=rst.getTimestamp(2);
                    r.fechaSalida=rst.getTimestamp(3);
                    r.status=rst.getInt(4);
                    r.nombreHabitacion=rst.getString(5);
                    r.nombreTarifa=rst.getString(6);
                    r.nombreCliente=rst.getString(7);
                    r.foto=rst.getString(8);
                    // This first pass adds rows without a contains() check. Any entries already in
                    // _array with the same code may appear twice.
                    _array.add(r);
                }
                rst.getStatement().close();
            } catch (SQLException ex) {
                Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        Transaction t=new Transaction(String.format("%s where b.nombrehabitacion ilike ? %s",sql.toString(),
                                                                                (_isEntradaSearch)?" and a.status in (1,2)":""));
        t.addVarchar("_nombrehabitacion", "%"+_expression+"%");
        ResultSet rst=getResultSetWithTransaction(t);
        try {
            while(rst.next()){
                Reservacion r=new Reservacion();
                r.codReservacion=rst.getInt(1);
                // Only codReservacion is set when contains() runs, so a row is skipped as a
                // duplicate only if Reservacion equality can match on that field alone; the other
                // fields are filled in after the check.
                if(!_array.contains(r)){
                    r.fechaEntrada=rst.getTimestamp(2);
                    r.fechaSalida=rst.getTimestamp(3);
                    r.status=rst.getInt(4);
                    r.nombreHabitacion=rst.getString(5);
                    r.nombreTarifa=rst.getString(6);
                    r.nombreCliente=rst.getString(7);
                    r.foto=rst.getString(8);
                    _array.add(r);
                }
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Guest fields are searched only for expressions longer than three characters. Shorter
        // input matches by code and room name only.
        if(_expression.length()>3){
            // The same Transaction is reused: prepareFunction loads the guest query, and the three
            // addVarchar calls below fill its three placeholders in order (documento, nombres,
            // apellidos). Adding or removing an ilike here means changing the number of addVarchar
            // calls to match.
            t.prepareFunction(String.format("%s inner join reservaciones_huespedes as e on a.codreservacion=e.codreservacion"
                                                                   + " inner join huespedes as h on e.documento=h.documento where"
                                                                   + " (h.documento ilike ? or h.nombres ilike ? or h.apellidos ilike ?)"
                                                                   + " %s",
                                                                   sql.toString(),
                                                (_isEntradaSearch)?" and a.status in (1,2)":""));
            t.addVarchar("_huesped", "%"+_expression+"%");
            t.addVarchar("_huesped", "%"+_expression+"%");
            t.addVarchar("_huesped", "%"+_expression+"%");
            rst=getResultSetWithTransaction(t);
            try {
                while(rst.next()){
                    Reservacion r=new Reservacion();
                    r.codReservacion=rst.getInt(1);
                    if(!_array.contains(r)){
                        r.fechaEntrada=rst.getTimestamp(2);
                        r.fechaSalida=rst.getTimestamp(3);
                        r.status=rst.getInt(4);
                        r.nombreHabitacion=rst.getString(5);
                        r.nombreTarifa=rst.getString(6);
                        r.nombreCliente=rst.getString(7);
                        r.foto=rst.getString(8);
                        _array.add(r);
                    }
                }
                rst.getStatement().close();
            } catch (SQLException ex) {
                Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    public static void getEstadiasFromQuery(String _query,ObservableList<Estadia> _array){
        getEstadiasFromTransaction(new Transaction(_query),_array);
    }
    
    /**
     * The query must return these twelve columns in this order. Rows whose codEstadia is already
     * in _array are skipped, so several passes can fill one list. On SQLException the rows read so
     * far stay in _array.
     */
    public static void getEstadiasFromTransaction(Transaction _t,ObservableList<Estadia> _array){
        ResultSet rst=getResultSetWithTransaction(_t);
        try {
            while(rst.next()){
                Estadia e=new Estadia();
                e.codEstadia=rst.getInt(1);
                if(!_array.contains(e)){
                    e.codReservacion=rst.getInt(2);
                    e.codCliente=rst.getInt(3);
                    e.codTarifa=rst.getInt(4);
                    e.codHabitacionActual=rst.getInt(5);
                    e.fechaEntrada=rst.getTimestamp(6);
                    e.fechaSalidaEstimada=rst.getTimestamp(7);
                    e.nombreHabitacion=rst.getString(8);
                    e.foto=rst.getString(9);
                    e.nombreCliente=rst.getString(10);
                    e.nombreTarifa=rst.getString(11);
                    e.cerrada=rst.getBoolean(12);
                    _array.add(e);
                }
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public static void getEstadiasResumen(int _codTipo,int _codTarifa,int _codUbicacion,int _codServicio,ObservableList<Estadia> _array){
        StringBuilder sqlH=new StringBuilder();
        // sqlH becomes the where clause of the habitaciones subquery. When both codes are 0 it
        // stays empty and every room qualifies. A value of 0 means "no filter" for every code
        // parameter.
        if(_codTipo!=0)sqlH.append(String.format(" where codtipo=%d",_codTipo));
        if(_codUbicacion!=0){
            if(sqlH.length()>0)sqlH.append(" and ");
            else sqlH.append(" where ");
            sqlH.append(String.format("codubicacion=%d",_codUbicacion));
        }
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codestadia, a.codreservacion, a.codcliente, a.codtarifa, a.codhabitacionactual,");
        sql.append("  b.fechaentrada, b.fechasalidaestimada, c.nombrehabitacion, c.foto, d.nombrecliente, e.nombretarifa, a.cerrada from estadias as a");
        // Joining only the open estadias_habitaciones row for the current room gives one row per
        // open stay. Its dates are those of the current room segment.
        sql.append(" inner join estadias_habitaciones as b on a.codestadia=b.codestadia and a.codhabitacionactual=b.codhabitacion and b.cerrada=false");
        sql.append(" inner join habitaciones as c on a.codhabitacionactual=c.codhabitacion");
        sql.append(" inner join clientes as d on a.codcliente=d.codcliente");
        sql.append(" inner join tarifas as e on a.codtarifa=e.codtarifa");
        sql.append(" where a.cerrada=false");
        if(_codTarifa!=0)sql.append(String.format(" and a.codtarifa=%d",_codTarifa));
        if(_codServicio!=0)sql.append(String.format(" and a.codservicio=%d",_codServicio));
        sql.append(String.format(" and a.codhabitacionactual in (select codhabitacion from habitaciones %s)",sqlH.toString()));
        sql.append(" order by b.fechasalidaestimada");
        getEstadiasFromQuery(sql.toString(), _array);
    }
    
    public static void getAllEstadiasResumenWithMes(int _codTipo,int _codTarifa,int _codUbicacion,int _codServicio,Date _mes,ObservableList<Estadia> _array){
        StringBuilder sqlH=new StringBuilder();
        if(_codTipo!=0)sqlH.append(String.format(" where codtipo=%d",_codTipo));
        if(_codUbicacion!=0){
            if(sqlH.length()>0)sqlH.append(" and ");
            else sqlH.append(" where ");
            sqlH.append(String.format("codubicacion=%d",_codUbicacion));
        }
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codestadia, a.codreservacion, a.codcliente, a.codtarifa, a.codhabitacionactual,");
        sql.append("  b.fechaentrada, b.fechasalidaestimada, c.nombrehabitacion, c.foto, d.nombrecliente, e.nombretarifa, a.cerrada from estadias as a");
        sql.append(" inner join estadias_habitaciones as b on a.codestadia=b.codestadia and a.codhabitacionactual=b.codhabitacion and b.cerrada=false");
        sql.append(" inner join habitaciones as c on a.codhabitacionactual=c.codhabitacion");
        sql.append(" inner join clientes as d on a.codcliente=d.codcliente");
        sql.append(" inner join tarifas as e on a.codtarifa=e.codtarifa");
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        // This changes the shared Util.calendar. Anything else that reads it afterwards sees the
        // first day of the following month.
        Util.calendar.setTime(_mes);
        Util.setCalendarToFirstDay();
        Date desde=Util.calendar.getTime();
        Util.calendar.add(Calendar.MONTH,1);
        Date hasta=Util.calendar.getTime();
        // desde is the first day of _mes's month and hasta is the first day of the next month,
        // both compared as date-only literals. A stay matches if its segment's entry or estimated
        // exit falls inside that window. Unlike getEstadiasResumen, there is no a.cerrada=false
        // filter here.
        sql.append(String.format(" where ((b.fechaentrada > '%s' and b.fechaentrada < '%s')",sdf.format(desde),sdf.format(hasta)));
        sql.append(String.format(" or  (b.fechasalidaestimada > '%s' and b.fechasalidaestimada < '%s'))",sdf.format(desde),sdf.format(hasta)));
        if(_codTarifa!=0)sql.append(String.format(" and a.codtarifa=%d",_codTarifa));
        if(_codServicio!=0)sql.append(String.format(" and a.codservicio=%d",_codServicio));
        sql.append(String.format(" and a.codhabitacionactual in (select codhabitacion from habitaciones %s)",sqlH.toString()));
        sql.append(" order by b.fechasalidaestimada");
        getEstadiasFromQuery(sql.toString(), _array);
    }
    
        public static void getEstadiasActivasPorVencer(ObservableList<Estadia> _array){
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            // Util.calendar is shared state, and this sets it to today's midnight. Only the
            // yyyy-MM-dd part reaches the SQL, so seconds and milliseconds do not matter.
            Util.calendar.setTime(new Date());
            Util.calendar.set(Calendar.HOUR_OF_DAY, 0);
            Util.calendar.set(Calendar.MINUTE,0);
            Util.calendar.set(Calendar.SECOND, 0);
            Date desde=Util.calendar.getTime();
            Date hasta=new Date();

            StringBuilder sql=new StringBuilder();
            sql.append("select a.codestadia, a.codreservacion, a.codcliente, a.codtarifa, a.codhabitacionactual,");
            sql.append("  b.fechaentrada, b.fechasalidaestimada, c.nombrehabitacion, c.foto, d.nombrecliente, e.nombretarifa, a.cerrada from estadias as a");
            sql.append(" inner join estadias_habitaciones as b on a.codestadia=b.codestadia and a.codhabitacionactual=b.codhabitacion and b.cerrada=false");
            sql.append(" inner join habitaciones as c on a.codhabitacionactual=c.codhabitacion");
            sql.append(" inner join clientes as d on a.codcliente=d.codcliente");
            sql.append(" inner join tarifas as e on a.codtarifa=e.codtarifa");

            sql.append(String.format(" where b.fechasalidaestimada >= '%s' and b.fechasalidaestimada < '%s'",sdf.format(desde),sdf.format(hasta)));

            sql.append(" order by b.fechasalidaestimada ");
            getEstadiasFromQuery(sql.toString(), _array);
        }

        public static void getEstadiasActivasVencidas(ObservableList<Estadia> _array){
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            Date desde=new Date();

            StringBuilder sql=new StringBuilder();
            sql.append("select a.codestadia, a.codreservacion, a.codcliente, a.codtarifa, a.codhabitacionactual,");
            sql.append("  b.fechaentrada, b.fechasalidaestimada, c.nombrehabitacion, c.foto, d.nombrecliente, e.nombretarifa, a.cerrada from estadias as a");
            sql.append(" inner join estadias_habitaciones as b on a.codestadia=b.codestadia and a.codhabitacionactual=b.codhabitacion and b.cerrada=false");
            sql.append(" inner join habitaciones as c on a.codhabitacionactual=c.codhabitacion");
            sql.append(" inner join clientes as d on a.codcliente=d.codcliente");
            sql.append(" inner join tarifas as e on a.codtarifa=e.codtarifa");

            // Matches open room segments whose estimated exit is before today's date, meaning
            // before today's midnight. The stay itself is not filtered on a.cerrada.
            sql.append(String.format(" where b.fechasalidaestimada < '%s'",sdf.format(desde)));

            sql.append(" order by b.fechasalidaestimada ");
            getEstadiasFromQuery(sql.toString(), _array);
        }

            public static void getEstadiasActivasBusqueda(String _expression,ObservableList<Estadia> _array){
            StringBuilder sql=new StringBuilder();
            sql.append("select a.codestadia, a.codreservacion, a.codcliente, a.codtarifa, a.codhabitacionactual,");
            sql.append("  b.fechaentrada, b.fechasalidaestimada, c.nombrehabitacion, c.foto, d.nombrecliente, e.nombretarifa, a.cerrada from estadias as a");
            sql.append(" inner join estadias_habitaciones as b on a.codestadia=b.codestadia and a.codhabitacionactual=b.codhabitacion and b.cerrada=false");
            sql.append(" inner join habitaciones as c on a.codhabitacionactual=c.codhabitacion");
            sql.append(" inner join clientes as d on a.codcliente=d.codcliente");
            sql.append(" inner join tarifas as e on a.codtarifa=e.codtarifa");
            if(Util.isNumeric(_expression)){
                // The numeric pass goes through getEstadiasFromTransaction, so the later passes
                // skip stays it has already added.
                getEstadiasFromQuery(String.format("%s where a.codestadia=%s and a.cerrada=false",sql.toString(),_expression),_array);
            }
            Transaction t=new Transaction(String.format("%s where c.nombrehabitacion ilike ? and a.cerrada=false",sql.toString()));
            t.addVarchar("_nombrehabitacion", "%"+_expression+"%");
            getEstadiasFromTransaction(t, _array);
            if(_expression.length()>3){
                // The Transaction reuse is the same as in searchReservaciones. The three "_param"
                // values must stay in step with the three placeholders.
                t.prepareFunction(String.format("%s inner join estadias_huespedes as eh on a.codestadia=eh.codestadia inner join huespedes as h on eh.documento=h.documento"
                        + " where (h.documento ilike ? or h.nombres ilike ? or h.apellidos ilike ?) and a.cerrada=false", sql.toString()));
                t.addVarchar("_param", "%"+_expression+"%");
                t.addVarchar("_param", "%"+_expression+"%");
                t.addVarchar("_param", "%"+_expression+"%");
                getEstadiasFromTransaction(t, _array);
            }
    }
    
    /**
     * Returns true only when a row exists. When it returns false, _e is left unchanged. It also
     * returns false when the query throws SQLException.
     */
    public static boolean getEstadia(int _codEstadia,Estadia _e){
        boolean returnValue=false;
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codestadia, a.codreservacion, a.codcliente, a.codtarifa, a.codtemporada, a.codservicio, a.codhabitacionactual, a.precio, a.tipotarifa,");
        sql.append(" a.obs, a.cerrada, a.loginregistro, a.fecharegistro, a.loginedicion, a.fechaedicion,");
        sql.append(" b.nombrecliente, c.nombretarifa, d.nombretemporada, e.nombreservicio, f.nombrehabitacion, f.foto");
        sql.append(" from estadias as a inner join clientes as b on a.codcliente=b.codcliente");
        sql.append(" inner join tarifas as c on a.codtarifa=c.codtarifa");
        sql.append(" inner join temporadas as d on a.codtemporada=d.codtemporada");
        sql.append(" inner join servicios as e on a.codservicio=e.codservicio");
        sql.append(" inner join habitaciones as f on a.codhabitacionactual=f.codhabitacion");
        // codEstadia is the key, so at most one row is expected and only the first is read.
        sql.append(String.format(" where a.codestadia=%d",_codEstadia));        
        ResultSet rst=getResultSet(sql.toString());
        try {
            if(rst.next()){
                _e.codEstadia=rst.getInt(1);
                _e.codReservacion=rst.getInt(2);
                _e.codCliente=rst.getInt(3);
                _e.codTarifa=rst.getInt(4);
                _e.codTemporada=rst.getInt(5);
                _e.codServicio=rst.getInt(6);
                _e.codHabitacionActual=rst.getInt(7);
                _e.precio=rst.getBigDecimal(8);
                _e.tipoTarifa=rst.getInt(9);
                _e.obs=rst.getString(10);
                _e.cerrada=rst.getBoolean(11);
                _e.loginRegistro=rst.getString(12);
                _e.fechaRegistro=rst.getTimestamp(13);
                _e.loginEdicion=rst.getString(14);
                _e.fechaEdicion=rst.getTimestamp(15);
                _e.nombreCliente=rst.getString(16);
                _e.nombreTarifa=rst.getString(17);
                _e.nombreTemporada=rst.getString(18);
                _e.nombreServicio=rst.getString(19);
                _e.nombreHabitacion=rst.getString(20);
                _e.foto=rst.getString(21);
                returnValue=true;                
            }
            rst.getStatement().close();            
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }
    
    /**
     * Appends every room segment of the stay, both open and closed, in whatever order the database
     * returns them.
     */
    public static void getEstadiaHabitaciones(int _codEstadia,ObservableList<Estadia.Habitacion> _array){
        StringBuilder sql=new StringBuilder();           
        sql.append("select a.codestadiahabitacion, a.codestadia, a.codhabitacion, a.codtipo, a.fechaentrada, a.fechasalida, a.fechasalidaestimada,");
        sql.append(" a.tipoingreso, a.cerrada, a.loginregistro, a.fecharegistro, b.nombrehabitacion, b.foto, c.nombretipo from estadias_habitaciones as a");
        sql.append(" inner join habitaciones as b on a.codhabitacion=b.codhabitacion inner join tiposhabitacion as c on a.codtipo=c.codtipo");
        sql.append(String.format(" where a.codestadia=%d",_codEstadia));        
        ResultSet rst=getResultSet(sql.toString());
        try {
            while(rst.next()){
                Estadia.Habitacion eh=new Estadia.Habitacion();
                eh.codEstadiaHabitacion=rst.getInt(1);
                eh.codEstadia=rst.getInt(2);
                eh.codHabitacion=rst.getInt(3);
                eh.codTipo=rst.getInt(4);
                eh.fechaEntrada=rst.getTimestamp(5);
                eh.fechaSalida=rst.getTimestamp(6);
                eh.fechaSalidaEstimada=rst.getTimestamp(7);
                eh.tipoIngreso=rst.getInt(8);
                eh.cerrada=rst.getBoolean(9);
                eh.loginRegistro=rst.getString(10);
                eh.fechaRegistro=rst.getTimestamp(11);
                eh.nombreHabitacion=rst.getString(12);
                eh.foto=rst.getString(13);
                eh.nombreTipo=rst.getString(14);
                _array.add(eh);
            }
            rst.getStatement().close();            
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Reads only the first open segment. If more than one is open, which one is returned depends
     * on the database row order.
     */
    public static boolean getEstadiaHabitacionActiva(int _codEstadia,Estadia.Habitacion _eh){
        boolean returnValue=false;
        StringBuilder sql=new StringBuilder();           
        sql.append("select a.codestadiahabitacion, a.codestadia, a.codhabitacion, a.codtipo, a.fechaentrada, a.fechasalida,"
                              + " a.fechasalidaestimada, a.tipoingreso, a.cerrada, a.loginregistro, a.fecharegistro, b.nombrehabitacion,"
                              + " b.foto, c.nombretipo from estadias_habitaciones as a");
        sql.append(" inner join habitaciones as b on a.codhabitacion=b.codhabitacion");
        sql.append(" inner join tiposhabitacion as c on a.codtipo=c.codtipo");
        // When nothing is open, the method returns false and _eh stays as it was.
        sql.append(String.format(" where codestadia=%d and cerrada=false",_codEstadia));        
        ResultSet rst=getResultSet(sql.toString());
        try {
            if(rst.next()){
                _eh.codEstadiaHabitacion=rst.getInt(1);
                _eh.codEstadia=rst.getInt(2);
                _eh.codHabitacion=rst.getInt(3);
                _eh.codTipo=rst.getInt(4);
                _eh.fechaEntrada=rst.getTimestamp(5);
                _eh.fechaSalida=rst.getTimestamp(6);
                _eh.fechaSalidaEstimada=rst.getTimestamp(7);
                _eh.tipoIngreso=rst.getInt(8);
                _eh.cerrada=rst.getBoolean(9);
                _eh.loginRegistro=rst.getString(10);
                _eh.fechaRegistro=rst.getTimestamp(11);
                _eh.nombreHabitacion=rst.getString(12);
                _eh.foto=rst.getString(13);
                _eh.nombreTipo=rst.getString(14);
                returnValue=true;
            }
            rst.getStatement().close();            
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }
    
    public static BigDecimal getTotalEstadiaVentas(int _codEstadia){        
        // SQL sum() yields NULL when the stay has no sales lines. The result depends on how
        // getBigDecimalField handles that.
        return getBigDecimalField(String.format("select sum(a.total) from ventas_productos as a inner join ventas as b"
                                                             + " on a.codventa=b.codventa where b.codestadia=%d",_codEstadia));
    }
    
    public static BigDecimal getTotalEstadiaPagos(int _codEstadia){        
        // Each payment is converted with its own tasacambio before summing, so the total is in the
        // rate's target currency.
        return getBigDecimalField(String.format("select sum(tasacambio * monto) from clientes_pagos where codestadia=%d",_codEstadia));
    }
    
    /**
     * Appends one entry per tax linked to the product. A product with no taxes leaves _array
     * unchanged.
     */
    public static void getProductoImpuestos(int _codProducto,List<Venta.Producto.Impuesto> _array){
        ResultSet rst=getResultSet(String.format("select a.codimpuesto, b.siglas, b.tasa from productos_impuestos as a"
                                                              + " inner join impuestos as b on a.codimpuesto=b.codimpuesto"
                                                              + " where a.codproducto=%d",_codProducto));
        try {
            while(rst.next()){
                Venta.Producto.Impuesto i=new Venta.Producto.Impuesto();
                i.codImpuesto=rst.getInt(1);
                i.siglas=rst.getString(2);
                i.tasa=rst.getBigDecimal(3);
                _array.add(i);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }    
    }
    
    
    public static void getEstadiaVentas(int _codEstadia,ObservableList<Venta> _array,boolean _mostrarNoFacturadas){
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codventa, a.facturada, a.codfactura, a.documento, b.apellidos, b.nombres, a.loginregistro, a.fecharegistro from ventas as a");
        // The left outer join keeps sales whose documento matches no guest. Their apellidos and
        // nombres come back null.
        sql.append(" left outer join huespedes as b on a.documento=b.documento");
        sql.append(String.format(" where a.codestadia=%d",_codEstadia));
        // When _mostrarNoFacturadas is true, only sales not yet invoiced are listed. When it is
        // false, all sales of the stay are listed.
        if(_mostrarNoFacturadas)sql.append(" and a.facturada=false");
        sql.append(" order by a.codventa");
        getVentasFromQuery(sql.toString(),_array);
    }
    
}
