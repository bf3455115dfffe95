package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.paint.Color;

public class data {
    public static final int dbVersion = 16;
    
    public static List<Integer> permisos = new ArrayList<>();
    public static String connectionString;
    public static String currentUser = "";
    /**
     * With 1, closeDatabase closes the datapg connection.
     */
    public static int dbSource = 1;
    public static String imagePath = null;
    
    public static Color colorDisponible;
    public static Color colorOcupada;
    public static Color colorRequiereLimpieza;
    public static Color colorInactiva;
    public static Time horaEntrada, horaSalida;
    public static String nombreHotel, tipoDocumento, documento, logoHotel;
    public static int formatoFactura, tipoTarifa;
    /**
     * -1 and 0 are the values loadValores restores when the matching item is missing from valores.
     */
    public static int codProductoEstadia = -1, codProductoExtension = -1, codPrimeraFactura = 0;
    
    /**
     * Dashboard counters, filled only by the update methods below.
     */
    public static int __huespedes = 0, __estadiasVencidas = 0, __estadiasPorVencer = 0;
    public static int __totalDisponibles = 0, __totalOcupadas = 0, __totalLimpieza = 0, __totalInactivas = 0;
    private static Date __resumenLastUpdate = null;
    public static ObservableList<Total> __huespedesPaisArray = FXCollections.observableArrayList();       
    
    public static void updateResumenHuespedes(){
        StringBuilder sql = new StringBuilder();
        // The outer join to paises keeps guests with no country. They group under a null name,
        // which is shown as the unknown label.
        sql.append("select p.nombrepais, count(*) from estadias_huespedes as eh inner join estadias as a on eh.codestadia=a.codestadia");
        sql.append(" inner join huespedes as h on eh.documento=h.documento left outer join paises as p on h.codpais=p.codpais");
        sql.append(" where a.cerrada=false group by p.nombrepais");
        // The list and total are cleared before querying, so a failed query leaves them empty and
        // zero.
        __huespedesPaisArray.clear();
        __huespedes = 0;
        
        ResultSet rst = data.getResultSet(sql.toString());
        try {
            while(rst.next()){
                Total t = new Total();
                t.nombre = rst.getString(1);
                if(rst.wasNull())
                    t.nombre = Util.getLangString("lbl_desconocido");
                t.intTotal = rst.getInt(2);
                __huespedesPaisArray.add(t);
                // The total is the sum of per-country counts, i.e. guest-to-stay links in open
                // stays. For example, 2 in one country and 1 unknown gives 3, and a guest in two
                // open stays counts twice.
                __huespedes += t.intTotal;
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public static void updateEstadiasVencidas(){
        __estadiasVencidas = 0;
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The count is taken over the stay-room join, so one stay with two overdue open rooms
        // counts 2. Today is formatted without a time, so it compares as midnight.
        ResultSet rst = data.getResultSet(String.format("select count(a.*) from estadias as a inner join estadias_habitaciones as b on a.codestadia=b.codestadia where a.cerrada=false and b.cerrada=false and b.fechasalidaestimada < '%s'",
                sdf.format(new Date())));
        try {
            if(rst.next())
                __estadiasVencidas = rst.getInt(1);
            
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public static void updateEstadiasPorVencer(){
        __estadiasPorVencer = 0;
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date desde = new Date();
        ResultSet rst = data.getResultSet(String.format("select count(a.*) from estadias as a inner join estadias_habitaciones as b on a.codestadia=b.codestadia where a.cerrada=false and b.cerrada=false and b.fechasalidaestimada >= '%s' and b.fechasalidaestimada < '%s'",
                sdf.format(desde), sdf.format(desde)));
        try {
            if(rst.next())
                __estadiasPorVencer = rst.getInt(1);
            
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    // True when the summary was never loaded or at least a minute has passed since the last update
    public static boolean shouldRefreshInicio(){
        boolean returnValue = false;
        
        if(__resumenLastUpdate == null)
            return true;
        
        Date diff = new Date(new Date().getTime() - __resumenLastUpdate.getTime());        
        // Util.calendar is shared, and this call overwrites whatever time it held.
        Util.calendar.setTime(diff);
        returnValue = Util.calendar.get(Calendar.MINUTE) >= 1;
        return returnValue;
    }
    
    public static void updateLastUpdateDate(){
        __resumenLastUpdate = new Date();
    }
        
    public static void updateTotalHabitacionStatus(){
        // The counters are zeroed first so a failed query reports zeros instead of stale totals.
        __totalDisponibles = 0;
        __totalOcupadas = 0;
        __totalLimpieza = 0;
        __totalInactivas = 0;
        
        ResultSet rst = data.getResultSet("select codstatus, count(*) from habitaciones group by codstatus");
        try {
            while(rst.next())
                switch(rst.getInt(1)){
                    case 1:__totalDisponibles = rst.getInt(2);break;
                    case 2:__totalOcupadas = rst.getInt(2);break;
                    case 3:__totalLimpieza = rst.getInt(2);break;
                    default: __totalInactivas = rst.getInt(2);break;
                }
            
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }        
    }
            
    public static void getStandardTable(String _tableName, String _codigoField, String _nombreField, List<TableItem> _array){
        // Table and field names are inserted into the SQL text as given. Rows are sorted by the
        // name field and appended without clearing the list.
        ResultSet rst = data.getResultSet(String.format("select %s, %s, loginregistro, fecharegistro, loginedicion, fechaedicion from %s order by %s",                
                _codigoField, _nombreField, _tableName, _nombreField));
        if(rst != null)
            try {
                while(rst.next())
                    _array.add(new TableItem(rst.getInt(1), rst.getString(2), rst.getString(3), rst.getTimestamp(4), rst.getString(5), rst.getTimestamp(6)));
                rst.getStatement().close();
            } catch (SQLException ex) {
                Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
            }
    }   
                
    /**
     * The function runs in its own transaction. It commits on success. On failure it copies the
     * function's last error into error and then rolls back, so error must not be null.
     */
    public static boolean deleteRowWithIntID(String _functionName, String _parameterName, int _rowID, HotelException _error){
        Transaction t = new Transaction(_functionName);
        t.addInteger(_parameterName, _rowID, false);
        
        data.beginTransaction();
        boolean returnValue = data.executeFunction(t);
        if(returnValue)
            data.commitTransaction();
        else{
            _error.errorDescription = t.lastError;
            data.rollbackTransaction();
        }
        return returnValue;
    }   
    
    public static void closeDatabase(){
        // Only source 1 has a connection closed here. Other sources do nothing.
        if (dbSource == 1)
            datapg.closeConnection();
    }
    
    /**
     * Reads the first column of every row and appends it. The list is not cleared first.
     */
    public static void getIntegerFieldList(String _query, List<Integer> _array){
        ResultSet rst = data.getResultSet(_query);
        try{
            while(rst.next())
                _array.add(rst.getInt(1));
        
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    } 
    
    public static void getStringFieldList(String _query, List<String> _array){
        ResultSet rst = data.getResultSet(_query);
        try{
            while(rst.next())
                _array.add(rst.getString(1));
        
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Each row needs an integer in column 1 and a string in column 2.
     */
    public static void getIntStringFieldList(String _query, List<ListItem> _array){
        ResultSet rst = data.getResultSet(_query);
        try{
            while(rst.next())
                _array.add(new ListItem(rst.getInt(1), rst.getString(2)));
        
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    /**
     * True when the query returns at least one row. False when it returns none or fails.
     */
    public static boolean doesRecordExist(String _query){
        boolean returnValue = false;
        ResultSet rst = data.getResultSet(_query);
        try{
            returnValue = rst.next();
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }
    
    /**
     * Returns -1 when there is no row or the query fails, which cannot be told apart from a stored
     * -1. A SQL NULL reads as 0.
     */
    public static int getIntField(String _query){
        int returnValue = -1;
        ResultSet rst = data.getResultSet(_query);
        try {
            if(rst.next())
                returnValue = rst.getInt(1);
            
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }
    
    public static int getIntField(Transaction _t){
        int returnValue = -1;
        ResultSet rst = data.getResultSetWithTransaction(_t);
        try {
            if(rst.next())
                returnValue = rst.getInt(1);
            
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;    
    }
    
    /**
     * Returns null when there is no row, the value is NULL, or the query fails.
     */
    public static String getStringField(String _query){
        String returnValue = null;
        ResultSet rst = data.getResultSet(_query);
        try {
            if(rst.next())
                returnValue = rst.getString(1);
            
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;        
    }
    
    /**
     * Returns zero when there is no row, the value is NULL, or the query fails.
     */
    public static BigDecimal getBigDecimalField(String _query){
        BigDecimal returnValue = BigDecimal.ZERO;
        ResultSet rst = data.getResultSet(_query);
        try {
            if(rst.next()){
                returnValue = rst.getBigDecimal(1);
                if(rst.wasNull())
                    returnValue = BigDecimal.ZERO;
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }        
        return returnValue;        
    }
    
    
    public static void getHabitaciones(ObservableList<Habitacion> _array){        
        // The inner joins drop rooms whose type or location has no matching row.
        getHabitacionesFromQuery("select a.codhabitacion, a.nombrehabitacion, a.capacidad, a.codtipo, a.codubicacion, a.codstatus, a.disponible, a.foto, a.loginregistro, "
                + "a.fecharegistro, a.loginedicion, a.fechaedicion, b.nombretipo, c.nombreubicacion from habitaciones as a inner join tiposhabitacion as b on a.codtipo=b.codtipo"
                + " inner join ubicaciones as c on a.codubicacion=c.codubicacion order by a.nombrehabitacion", _array);
    }
    
    public static void getHabitacionesLimpieza(ObservableList<Habitacion> _array){        
        // Status 3 is the same code counted as needing cleaning in updateTotalHabitacionStatus.
        getHabitacionesFromQuery("select a.codhabitacion, a.nombrehabitacion, a.capacidad, a.codtipo, a.codubicacion, a.codstatus, a.disponible, a.foto, a.loginregistro, "
                + "a.fecharegistro, a.loginedicion, a.fechaedicion, b.nombretipo, c.nombreubicacion from habitaciones as a inner join tiposhabitacion as b on a.codtipo=b.codtipo"
                + " inner join ubicaciones as c on a.codubicacion=c.codubicacion where a.codstatus=3 order by a.nombrehabitacion", _array);
    }    
    
    /**
     * Column positions 1 to 14 must match the select list of both callers. Reordering a column
     * there breaks every field read here.
     */
    private static void getHabitacionesFromQuery(String _query, ObservableList<Habitacion> _array){
        ResultSet rst = data.getResultSet(_query);
        try {
            while(rst.next()){
                Habitacion h = new Habitacion();
                // Fields are read strictly by position, so this order follows the select list
                // exactly.
                h.codHabitacion = rst.getInt(1);
                h.nombreHabitacion = rst.getString(2);
                h.capacidad = rst.getInt(3);
                h.codTipo = rst.getInt(4);
                h.codUbicacion = rst.getInt(5);
                h.codStatus = rst.getInt(6);
                h.disponible = rst.getBoolean(7);
                h.foto = rst.getString(8);
                h.loginRegistro = rst.getString(9);
                h.fechaRegistro = rst.getTimestamp(10);
                h.loginEdicion = rst.getString(11);
                h.fechaEdicion = rst.getTimestamp(12);
                h.nombreTipo = rst.getString(13);
                h.nombreUbicacion = rst.getString(14);
                _array.add(h);
            }            
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * True only when the room exists, its status is not 4, and no reservation with status 1 or 2
     * and no open stay overlaps desde..hasta. A codReservacion of 0 excludes nothing; any other
     * value skips that reservation so it does not block itself.
     */
    public static boolean isAlternativaDisponible(int _codHabitacion, int _codReservacion, Date _desde, Date _hasta){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean returnValue = false;
        StringBuilder sql = new StringBuilder();
        sql.append(String.format("select codhabitacion, nombrehabitacion from habitaciones where codHabitacion=%d and codstatus <> 4", _codHabitacion));
        
        sql.append(" and codhabitacion not in (select codhabitacion from reservaciones where status in (1, 2) and (");
        // A room is taken when an active reservation overlaps the requested range in any of four
        // ways: it covers the start, covers the end, lies inside, or encloses the whole range.
        // Bounds are inclusive, so a reservation ending 12:00 blocks a request starting 12:00.
        sql.append(String.format("(fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_desde), sdf.format(_desde)));
        sql.append(String.format(" or (fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_hasta), sdf.format(_hasta)));
        sql.append(String.format(" or (fechaentrada >= '%s' and fechasalida <= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        sql.append(String.format(" or (fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        sql.append(")");
        if(_codReservacion != 0)
            sql.append(String.format(" and codreservacion <> %d", _codReservacion));
        sql.append(")");
            
        // Open stays are checked with the same four overlap cases, using the estimated departure
        // as their end.
        sql.append(" and codhabitacion not in (select codhabitacion from estadias_habitaciones where cerrada=false and (");
        sql.append(String.format("(fechaentrada <= '%s' and fechasalidaestimada >= '%s')", sdf.format(_desde), sdf.format(_desde)));
        sql.append(String.format(" or (fechaentrada <= '%s' and fechasalidaestimada >= '%s')", sdf.format(_hasta), sdf.format(_hasta)));
        sql.append(String.format(" or (fechaentrada >= '%s' and fechasalidaestimada <= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        sql.append(String.format(" or (fechaentrada <= '%s' and fechasalidaestimada >= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        sql.append("))");
        
        ResultSet rst = data.getResultSet(sql.toString());
        try {
            returnValue = rst.next();
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;    
    }
    
    public static void getTarifasPrecios(int _codTarifa, int _codTipo, int _codServicio, List<TarifaPrecio> _array){
        StringBuilder query = new StringBuilder();
        StringBuilder where = new StringBuilder();
        // Every type, season and service combination is listed first, so combinations with no
        // stored price still get a row. For example, 2 types, 3 seasons and 1 service give 6 rows.
        // A type or service code of 0 means no filter on it.
        query.append("select a.codtipo, a.nombretipo, b.codtemporada, b.nombretemporada, c.codservicio, c.nombreservicio ");
        query.append("from tiposhabitacion as a, temporadas as b, servicios as c");
        if(_codTipo != 0)
            where.append(String.format("a.codtipo=%d", _codTipo));
        if(_codServicio != 0){
            if(where.length() > 0)
                where.append(" and");
            where.append(String.format(" c.codservicio=%d", _codServicio));
        }
        if(where.length() > 0)
            query.append(String.format(" where %s", where.toString()));
        query.append(" order by a.nombretipo, b.nombretemporada, c.nombreservicio");
                
        ResultSet rst = data.getResultSet(query.toString());
        try {
            while(rst.next())
                _array.add(new TarifaPrecio(rst.getInt(1), rst.getString(2),
                    rst.getInt(3), rst.getString(4), rst.getInt(5), rst.getString(6)));
            rst.getStatement().close();
        } catch (SQLException ex) {
            // If the combination query fails, the method returns without logging and without
            // loading prices, and the list may hold some rows.
            return;
        }
        
        query = new StringBuilder();
        query.append("Select codtipo, codtemporada, codservicio, precio1, precio2, precio3, precio4");        
        query.append(String.format(" from tarifas_detalles Where codtarifa=%d", _codTarifa));
        rst = data.getResultSet(query.toString());
        try {
            // Each stored price is matched to its row by type, season and service with a linear
            // scan, so cost grows with rows times details. Combinations with no detail keep the
            // prices the TarifaPrecio constructor set.
            while(rst.next())
                for(int i = 0; i < _array.size(); i++){
                    TarifaPrecio tp = _array.get(i);
                    if((tp.codTipo == rst.getInt(1)) && (tp.codTemporada == rst.getInt(2)) && (tp.codServicio == rst.getInt(3))){
                        tp.precio1 = rst.getBigDecimal(4);
                        tp.precio2 = rst.getBigDecimal(5);
                        tp.precio3 = rst.getBigDecimal(6);
                        tp.precio4 = rst.getBigDecimal(7);
                    }
                }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }        
    }    
    
    
    
    public static void loadValores(){        
        // Defaults are reset before reading, so an item missing from valores falls back to them.
        // imagePath, horaEntrada, horaSalida and tipoTarifa are not reset and keep their previous
        // values.
        colorDisponible = Color.GREEN;
        colorOcupada = Color.RED;
        colorRequiereLimpieza = Color.ORANGE;
        colorInactiva = Color.GRAY;
        codProductoEstadia = -1;
        codProductoExtension = -1;
        codPrimeraFactura = 0;
        logoHotel = null;
        nombreHotel = null;
        tipoDocumento = null;
        documento = null;
        formatoFactura = 1;
                
        ResultSet rst = data.getResultSet("select item, integervalue, stringvalue, timevalue, moneyvalue from valores");                
        try {
            // Each item reads the column matching its type: 2 for integers, 3 for strings, 4 for
            // times. Unknown items are ignored. If an item appears twice, the last row read wins.
            while(rst.next())
                switch(rst.getString(1)){
                    case "IMAGEPATH": imagePath = rst.getString(3);break;
                    case "HOTEL": nombreHotel = rst.getString(3); break;
                    case "HOTELTIPODOC": tipoDocumento = rst.getString(3);break;
                    case "HOTELDOCUMENTO": documento = rst.getString(3);break;
                    case "LOGO": logoHotel = rst.getString(3);break;
                    case "COLORHDISP": colorDisponible = Util.parseHotelColor(rst.getString(3));break;
                    case "COLORHOCUPADA": colorOcupada = Util.parseHotelColor(rst.getString(3));break;
                    case "COLORREQLIMP": colorRequiereLimpieza = Util.parseHotelColor(rst.getString(3));break;
                    case "COLORHINACTIVA": colorInactiva = Util.parseHotelColor(rst.getString(3));break;
                    case "HORAENTRADA": horaEntrada = rst.getTime(4);break;
                    case "HORASALIDA": horaSalida = rst.getTime(4);break;
                    case "TIPOTARIFA": tipoTarifa = rst.getInt(2);break;
                    case "PRODESTADIA": codProductoEstadia = rst.getInt(2);break;
                    case "PRODEXTENSION": codProductoExtension = rst.getInt(2);break;
                    case "CODFACTURA": codPrimeraFactura = rst.getInt(2);break;
                    case "FORMATOFACTURA": formatoFactura = rst.getInt(2);break;
                }            
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }  
    
    public static void getClientes(ObservableList<Cliente> _array){
        ResultSet rst = data.getResultSet("select codcliente, nombrecliente, referencia, diascredito, saldo, loginregistro, fecharegistro, loginedicion, fechaedicion from clientes order by nombrecliente");
        try {
            while(rst.next()){
                // The constructor takes columns 1 to 5 in order. The audit fields are set
                // afterwards.
                Cliente c = new Cliente(rst.getInt(1), rst.getString(2), rst.getString(3), rst.getInt(4), rst.getBigDecimal(5));
                c.loginRegistro = rst.getString(6);
                c.fechaRegistro = rst.getTimestamp(7);
                c.loginEdicion = rst.getString(8);
                c.fechaEdicion = rst.getTimestamp(9);
                _array.add(c);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public static void getMonedas(ObservableList<Moneda> _array){
        ResultSet rst = data.getResultSet("select codmoneda, nombremoneda, siglas, monedalocal, tasacambio, loginregistro, fecharegistro, loginedicion, fechaedicion from monedas order by nombremoneda");
        try {
            while(rst.next()){
                Moneda m = new Moneda();
                m.codMoneda = rst.getInt(1);
                m.nombreMoneda = rst.getString(2);
                m.siglas = rst.getString(3);
                m.isMonedaLocal = rst.getBoolean(4);
                m.tasaCambio = rst.getBigDecimal(5);
                m.loginRegistro = rst.getString(6);
                m.fechaRegistro = rst.getTimestamp(7);
                m.loginEdicion = rst.getString(8);
                m.fechaEdicion = rst.getTimestamp(9);
                _array.add(m);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }        
    }

    public static void getImpuestos(ObservableList<TableItem> _array){
        ResultSet rst = data.getResultSet("select codimpuesto, nombreimpuesto, siglas, tasa, loginregistro, fecharegistro, loginedicion, fechaedicion from impuestos order by nombreimpuesto");
        try {
            while(rst.next()){
                // The constructor takes code, name and the audit columns 5 to 8. Siglas and tasa
                // are carried in the custom fields.
                TableItem item = new TableItem(rst.getInt(1), rst.getString(2), rst.getString(5), rst.getTimestamp(6), rst.getString(7), rst.getTimestamp(8));
                item.CustomString1 = rst.getString(3);
                item.CustomDecimal1 = rst.getBigDecimal(4);
                _array.add(item);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }        
    }
    
    public static void getProductosByTipo(int _codTipo, ObservableList<Producto> _array){
        StringBuilder sql = new StringBuilder();
        sql.append("select a.codproducto, a.codtipoproducto, a.nombreproducto, a.referencia, a.codigobarra, a.servicio, a.restaurante, a.foto,");
        sql.append(" a.precio, a.stockminimo, a.fecharegistro, a.loginregistro, a.fechaedicion, a.loginedicion,");
        sql.append(" b.nombretipoproducto from productos as a inner join tipos_producto as b on a.codtipoproducto=b.codtipoproducto");
        // Only products of the given type are returned, ordered by name.
        sql.append(String.format(" where a.codtipoproducto=%d order by nombreproducto", _codTipo));
        data.getProductosByTransaction(new Transaction(sql.toString()), _array);
    }
}
