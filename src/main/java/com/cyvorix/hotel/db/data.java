/*
 * Static gateway between the hotel screens and the database. The query methods build SQL text, or
 * a Transaction with bound parameters, and pass it to getResultSet or getResultSetWithTransaction.
 * They then map columns by position onto model objects, caller-owned lists or static fields of
 * this class. Those two methods, and the transaction, execute and connection calls near the end,
 * forward to datapg when dbSource is 1. Shared static state is read after the matching load or
 * update call: settings from loadValores, codes from loadUserPermisos, dashboard counters from the
 * update methods. Several month and day window helpers set and advance the shared Util.calendar
 * before formatting their bounds.
 */
package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;
import java.io.File;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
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

/**
 * Search and lookup routines for reservations, stays, stay rooms, sales and taxes.
 *
 * Static query helpers that append rows to a list owned by the caller. No method clears the list,
 * so calling one twice on the same list adds the rows again. If an SQLException occurs, it is
 * logged and the rows added before it stay in the list.
 *
 * Static report and lookup queries. Each method appends rows to the caller's list and never clears
 * it. On SQLException the error is logged and the list keeps whatever rows were added before the
 * failure. Closing the statement through rst.getStatement() also closes its result set under JDBC,
 * but this only happens on the success path.
 */
public class data {
    /**
     * Schema version number held for the rest of the program; no method in this class reads it.
     */
    public static final int dbVersion = 16;
    
    /**
     * Permission codes of one level. loadUserPermisos clears the list and refills it. After an
     * SQLException in that method, the list holds only the codes read before the failure.
     */
    public static List<Integer> permisos = new ArrayList<>();
    public static String connectionString;
    /**
     * Starts as an empty string; no method in this class assigns it.
     */
    public static String currentUser = "";
    /**
     * 1 routes every call to datapg. With any other value, queries return null, executes return
     * false and checkConnection returns NOT_CONNECTED. With 1, closeDatabase closes the datapg connection.
     */
    public static int dbSource = 1;
    /**
     * Folder for stored images. loadValores sets it from the IMAGEPATH row, and
     * getFilenameInImagePath joins it with a file name. loadValores does not reset it first, so
     * without that row it keeps its previous value, which is null at start.
     */
    public static String imagePath = null;
    
    /**
     * Room state colors. loadValores first restores the defaults green, red, orange and gray. It
     * then replaces each one whose row exists in valores, parsing the stringvalue column with
     * Util.parseHotelColor.
     */
    public static Color colorDisponible;
    public static Color colorOcupada;
    public static Color colorRequiereLimpieza;
    public static Color colorInactiva;
    /**
     * Times read from the timevalue column of the HORAENTRADA and HORASALIDA rows. loadValores
     * does not reset them before reading, so a missing row keeps the earlier value.
     */
    public static Time horaEntrada, horaSalida;
    public static String nombreHotel, tipoDocumento, documento, logoHotel;
    /**
     * When no FORMATOFACTURA row exists, loadValores leaves formatoFactura at 1. tipoTarifa has no
     * such fallback and keeps its last value, which is 0 at start.
     */
    public static int formatoFactura, tipoTarifa;
    /**
     * loadValores restores these starting values before reading. A missing PRODESTADIA or
     * PRODEXTENSION row therefore leaves -1, and a missing CODFACTURA row leaves 0.
     */
    public static int codProductoEstadia = -1, codProductoExtension = -1, codPrimeraFactura = 0;
    
    /**
     * Dashboard counters. updateResumenHuespedes rebuilds __huespedes, updateEstadiasVencidas
     * rebuilds __estadiasVencidas and updateEstadiasPorVencer rebuilds __estadiasPorVencer. Each
     * of these methods zeroes its counter before querying. A failed query therefore leaves 0, or a
     * partial sum for __huespedes, rather than the previous count.
     */
    public static int __huespedes = 0, __estadiasVencidas = 0, __estadiasPorVencer = 0;
    /**
     * Room counts by codstatus. updateTotalHabitacionStatus zeroes all four and then sets them
     * from its grouped query.
     */
    public static int __totalDisponibles = 0, __totalOcupadas = 0, __totalLimpieza = 0, __totalInactivas = 0;
    /**
     * Moment of the last updateLastUpdateDate call. It is null until that call, and a null value
     * makes shouldRefreshInicio return true.
     */
    private static Date __resumenLastUpdate = null;
    /**
     * Per-country guest totals behind __huespedes, cleared and refilled in place by
     * updateResumenHuespedes. Because it is an ObservableList, listeners registered on it are
     * notified of the clear and of each add.
     */
    public static ObservableList<Total> __huespedesPaisArray = FXCollections.observableArrayList();       
    
    /**
     * Counts guests linked to stays with cerrada=false, grouped by country name. Unlike the list
     * loaders further down, this method clears its target first, so repeated calls replace the
     * totals instead of stacking them. The inner joins drop link rows whose stay or guest row is
     * missing. The left join keeps guests whose country code has no paises row.
     */
    public static void updateResumenHuespedes(){
        StringBuilder sql = new StringBuilder();
        sql.append("select p.nombrepais, count(*) from estadias_huespedes as eh inner join estadias as a on eh.codestadia=a.codestadia");
        sql.append(" inner join huespedes as h on eh.documento=h.documento left outer join paises as p on h.codpais=p.codpais");
        sql.append(" where a.cerrada=false group by p.nombrepais");
        __huespedesPaisArray.clear();
        __huespedes = 0;
        
        ResultSet rst = data.getResultSet(sql.toString());
        try {
            while(rst.next()){
                Total t = new Total();
                t.nombre = rst.getString(1);
                // A guest whose codpais matches no country comes back with a NULL name through the
                // left join. All such guests form one group under the localized lbl_desconocido
                // text instead of a null label.
                if(rst.wasNull())
                    t.nombre = Util.getLangString("lbl_desconocido");
                t.intTotal = rst.getInt(2);
                __huespedesPaisArray.add(t);
                // __huespedes is the running sum of the group counts. For example, groups of 3 and
                // 2 give 5. Because each add happens inside the loop, a failure mid-read leaves
                // the sum of the rows read so far.
                __huespedes += t.intTotal;
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Counts joined rows of open stays and their open room segments whose estimated exit is before
     * today. The bound is a date-only literal, so it stands for today's midnight. A segment due
     * later today is not counted here; updateEstadiasPorVencer counts it. A stay with two open
     * segments past due adds two.
     */
    public static void updateEstadiasVencidas(){
        __estadiasVencidas = 0;
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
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
    
    /**
     * Counts open segments of open stays due between today's midnight, inclusive, and tomorrow's
     * midnight, exclusive. Both bounds are formatted without a time part, so a call at any hour of
     * one day uses the same window. Together with updateEstadiasVencidas this splits due segments
     * at today's midnight.
     */
    public static void updateEstadiasPorVencer(){
        __estadiasPorVencer = 0;
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date desde = new Date();
        Calendar hasta = Calendar.getInstance();
        // Adding one DATE to the current moment and then formatting only the date gives tomorrow.
        // The hour carried by the Calendar is dropped by the yyyy-MM-dd pattern.
        hasta.add(Calendar.DATE, 1);
        ResultSet rst = data.getResultSet(String.format("select count(a.*) from estadias as a inner join estadias_habitaciones as b on a.codestadia=b.codestadia where a.cerrada=false and b.cerrada=false and b.fechasalidaestimada >= '%s' and b.fechasalidaestimada < '%s'",
                sdf.format(desde), sdf.format(hasta.getTime())));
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
        
        // The Date object only carries the millisecond difference. Example: an update 30 seconds
        // ago gives 30000, under 60000, so the result is false; 61 seconds gives 61000 and true.
        // If the clock was set back, the difference is negative, which also gives false.
        Date diff = new Date(new Date().getTime() - __resumenLastUpdate.getTime());        
        // The elapsed milliseconds, whatever the hour and the time zone.
        returnValue = diff.getTime() >= 60 * 1000;
        return returnValue;
    }
    
    /**
     * Callers mark the moment of a refresh here. shouldRefreshInicio compares against this moment,
     * so refreshing without calling this method keeps shouldRefreshInicio returning true.
     */
    public static void updateLastUpdateDate(){
        __resumenLastUpdate = new Date();
    }
        
    public static void updateTotalHabitacionStatus(){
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
            
    /**
     * Loads a plain code and name table with its four audit columns, sorted by name. The table and
     * column names are placed into the SQL text as given, so they must be identifiers that exist
     * in the schema. The code column is read as an int. Reading is skipped when getResultSet
     * returns null, which happens when dbSource is not 1.
     */
    public static void getStandardTable(String _tableName, String _codigoField, String _nombreField, List<TableItem> _array){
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
     * Runs a database function that takes one int argument, inside its own transaction. On success
     * it commits; on failure it copies the Transaction's lastError into _error and rolls back.
     * _error is written only on the failure path, so callers must pass a non-null holder whenever
     * the call can fail. The boolean result is executeFunction's own.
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
        if (dbSource == 1)
            datapg.closeConnection();
    }
    
    /**
     * Appends column 1 of every row as an int. An SQL NULL becomes 0, because getInt maps NULL to
     * 0. Any query whose first column is numeric fits.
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
    
    /**
     * Same pattern as getIntegerFieldList for text. NULL values are appended as null entries.
     */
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
     * Expects the int code in column 1 and the label in column 2, the two values the ListItem
     * constructor takes.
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
     * Returns true as soon as the query yields a row; the row's content is never read, which is
     * why callers pass select 1 queries. An SQLException also gives false, the same result as no
     * row.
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
     * Returns -1 when the query yields no row or fails, and 0 when the first column is NULL, as
     * getInt maps NULL to 0. A stored -1 cannot be told apart from a missing row. Rows after the
     * first are ignored.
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
    
    /**
     * Same contract as the String overload, but runs a Transaction with bound parameters through
     * getResultSetWithTransaction.
     */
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
     * Returns null both when there is no row and when the value is NULL, so a caller cannot tell
     * the two apart from the result alone.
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
     * Helper for aggregates. sum() over no rows still returns one row holding NULL, and the
     * wasNull check turns that into ZERO. This lets getTotalEstadiaPagos and the box totals add
     * the result without null checks. ZERO also comes back when the query fails.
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
    
    
    /**
     * Every room with its type and location names, in name order. Rooms whose type or location row
     * is missing drop out of the inner joins.
     */
    public static void getHabitaciones(ObservableList<Habitacion> _array){        
        getHabitacionesFromQuery("select a.codhabitacion, a.nombrehabitacion, a.capacidad, a.codtipo, a.codubicacion, a.codstatus, a.disponible, a.foto, a.loginregistro, "
                + "a.fecharegistro, a.loginedicion, a.fechaedicion, b.nombretipo, c.nombreubicacion from habitaciones as a inner join tiposhabitacion as b on a.codtipo=b.codtipo"
                + " inner join ubicaciones as c on a.codubicacion=c.codubicacion order by a.nombrehabitacion", _array);
    }
    
    /**
     * Same columns, restricted to codstatus 3. That is the code updateTotalHabitacionStatus counts
     * into __totalLimpieza.
     */
    public static void getHabitacionesLimpieza(ObservableList<Habitacion> _array){        
        getHabitacionesFromQuery("select a.codhabitacion, a.nombrehabitacion, a.capacidad, a.codtipo, a.codubicacion, a.codstatus, a.disponible, a.foto, a.loginregistro, "
                + "a.fecharegistro, a.loginedicion, a.fechaedicion, b.nombretipo, c.nombreubicacion from habitaciones as a inner join tiposhabitacion as b on a.codtipo=b.codtipo"
                + " inner join ubicaciones as c on a.codubicacion=c.codubicacion where a.codstatus=3 order by a.nombrehabitacion", _array);
    }    
    
    /**
     * Shared reader for the two queries above. It maps fourteen columns by position, so any query
     * passed here must list them in exactly this order.
     */
    private static void getHabitacionesFromQuery(String _query, ObservableList<Habitacion> _array){
        ResultSet rst = data.getResultSet(_query);
        try {
            while(rst.next()){
                Habitacion h = new Habitacion();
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
     * Returns true when the room exists, has a codstatus other than 4, and overlaps no reservation
     * with status 1 or 2 and no open stay segment during the period. A room code that does not
     * exist gives false, the same as a busy room.
     */
    public static boolean isAlternativaDisponible(int _codHabitacion, int _codReservacion, Date _desde, Date _hasta){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean returnValue = false;
        StringBuilder sql = new StringBuilder();
        sql.append(String.format("select codhabitacion, nombrehabitacion from habitaciones where codHabitacion=%d and codstatus <> 4", _codHabitacion));
        
        sql.append(" and codhabitacion not in (select codhabitacion from reservaciones where status in (1, 2) and (");
        // Four inclusive overlap tests. With a reservation [E, S] and a request [D, H]: E<=D<=S
        // catches one covering the start, and E<=H<=S one covering the end. D<=E with S<=H catches
        // one lying inside, and E<=D with S>=H one spanning the request. A reservation whose exit
        // equals D to the second still blocks the room.
        sql.append(String.format("(fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_desde), sdf.format(_desde)));
        sql.append(String.format(" or (fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_hasta), sdf.format(_hasta)));
        sql.append(String.format(" or (fechaentrada >= '%s' and fechasalida <= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        sql.append(String.format(" or (fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        sql.append(")");
        // Leaves out the reservation being edited, so moving its own dates does not clash with
        // itself. A value of 0 stands for a new reservation and skips this exclusion. The stay
        // segment test below has no such exclusion.
        if(_codReservacion != 0)
            sql.append(String.format(" and codreservacion <> %d", _codReservacion));
        sql.append(")");
            
        // The same four tests against open stay segments, with the estimated exit used as the end
        // of each segment.
        sql.append(" and codhabitacion not in (select codhabitacion from estadias_habitaciones where cerrada=false and (");
        sql.append(String.format("(fechaentrada <= '%s' and fechasalidaestimada >= '%s')", sdf.format(_desde), sdf.format(_desde)));
        sql.append(String.format(" or (fechaentrada <= '%s' and fechasalidaestimada >= '%s')", sdf.format(_hasta), sdf.format(_hasta)));
        sql.append(String.format(" or (fechaentrada >= '%s' and fechasalidaestimada <= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        sql.append(String.format(" or (fechaentrada <= '%s' and fechasalidaestimada >= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        sql.append("))");
        
        ResultSet rst = data.getResultSet(sql.toString());
        try {
            // A surviving row means the room passed both exclusions; no column of the row is read.
            returnValue = rst.next();
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;    
    }
    
    /**
     * Works in two steps. First it lists every type, season and service combination; then it lays
     * the detail rows of _codTarifa onto matching entries. Combinations the rate has no row for
     * keep whatever prices the TarifaPrecio constructor leaves. If the first query fails, the
     * price step is skipped.
     */
    public static void getTarifasPrecios(int _codTarifa, int _codTipo, int _codServicio, List<TarifaPrecio> _array){
        StringBuilder query = new StringBuilder();
        StringBuilder where = new StringBuilder();
        query.append("select a.codtipo, a.nombretipo, b.codtemporada, b.nombretemporada, c.codservicio, c.nombreservicio ");
        // The three tables are listed without join conditions, so the result is a cross product.
        // For example, 2 types, 3 seasons and 2 services give 12 rows. A 0 type or service code
        // means no filter on that table; seasons are never filtered.
        query.append("from tiposhabitacion as a, temporadas as b, servicios as c");
        if(_codTipo != 0)
            where.append(String.format("a.codtipo=%d", _codTipo));
        // With both filters the clause reads a.codtipo=2 and c.codservicio=5. With only the
        // service, the leading space in front of c.codservicio simply follows where.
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
            // If the combination query fails, the method returns without loading prices, and the
            // list may hold some rows.
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        
        // Prices are matched by a nested scan. Each detail row is compared with every list entry
        // on type, season and service, including entries that were in _array before the call. A
        // match overwrites all four prices, copying NULLs as null.
        query = new StringBuilder();
        query.append("Select codtipo, codtemporada, codservicio, precio1, precio2, precio3, precio4");        
        query.append(String.format(" from tarifas_detalles Where codtarifa=%d", _codTarifa));
        rst = data.getResultSet(query.toString());
        try {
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
    
    
    
    /**
     * Restores the settings that have defaults, then assigns each known item row. Item names the
     * switch does not list are ignored. imagePath, horaEntrada, horaSalida and tipoTarifa are not
     * restored, so they keep earlier values when their rows are missing. After an SQLException,
     * the items read so far stay applied.
     */
    public static void loadValores(){        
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
                
        // Each valores row carries its value in one typed column, and the switch picks that column
        // by item name. Text and colors come from stringvalue (3), hours from timevalue (4) and
        // codes from integervalue (2). moneyvalue is selected but not read here.
        ResultSet rst = data.getResultSet("select item, integervalue, stringvalue, timevalue, moneyvalue from valores");                
        try {
            while(rst.next())
                switch(rst.getString(1)){
                    case "IMAGEPATH": imagePath = rst.getString(3);break;
                    case "HOTEL": nombreHotel = rst.getString(3); break;
                    case "HOTELTIPODOC": tipoDocumento = rst.getString(3);break;
                    case "HOTELDOCUMENTO": documento = rst.getString(3);break;
                    case "LOGO": logoHotel = rst.getString(3);break;
                    case "COLORHDISP": colorDisponible = Util.parseHotelColor(rst.getString(3));break;
                    case "COLORHOCUPADA": colorOcupada = Util.parseHotelColor(rst.getString(3));break;
                    case "COLORHREQLIMP": colorRequiereLimpieza = Util.parseHotelColor(rst.getString(3));break;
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
    
    /**
     * The constructor takes the first five columns, including the stored balance. The four audit
     * columns are set afterwards.
     */
    public static void getClientes(ObservableList<Cliente> _array){
        ResultSet rst = data.getResultSet("select codcliente, nombrecliente, referencia, diascredito, saldo, loginregistro, fecharegistro, loginedicion, fechaedicion from clientes order by nombrecliente");
        try {
            while(rst.next()){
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
    
    /**
     * monedalocal maps to isMonedaLocal and tasacambio is read as stored, so a NULL rate comes
     * back as null.
     */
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

    /**
     * Reuses TableItem for taxes. The audit columns go through the constructor, the abbreviation
     * into CustomString1 and the rate into CustomDecimal1. Consumers read them back under those
     * names.
     */
    public static void getImpuestos(ObservableList<TableItem> _array){
        ResultSet rst = data.getResultSet("select codimpuesto, nombreimpuesto, siglas, tasa, loginregistro, fecharegistro, loginedicion, fechaedicion from impuestos order by nombreimpuesto");
        try {
            while(rst.next()){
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
    
    /**
     * Wraps a fixed query in a Transaction with no parameters, so that it shares
     * getProductosByTransaction's fifteen-column mapping.
     */
    public static void getProductosByTipo(int _codTipo, ObservableList<Producto> _array){
        StringBuilder sql = new StringBuilder();
        sql.append("select a.codproducto, a.codtipoproducto, a.nombreproducto, a.referencia, a.codigobarra, a.servicio, a.restaurante, a.foto,");
        sql.append(" a.precio, a.stockminimo, a.fecharegistro, a.loginregistro, a.fechaedicion, a.loginedicion,");
        sql.append(" b.nombretipoproducto from productos as a inner join tipos_producto as b on a.codtipoproducto=b.codtipoproducto");
        sql.append(String.format(" where a.codtipoproducto=%d order by nombreproducto", _codTipo));
        data.getProductosByTransaction(new Transaction(sql.toString()), _array);
    }

    
    /**
     * Case-insensitive substring match on name or barcode. The expression is wrapped in % on both
     * sides, and any % or _ typed by the user keeps its pattern meaning. The two addVarchar calls
     * feed the two ? marks in order.
     */
    public static void searchProductos (String _expression,ObservableList<Producto> _array){
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codproducto, a.codtipoproducto, a.nombreproducto, a.referencia, a.codigobarra, a.servicio, a.restaurante, a.foto, a.precio, a.stockminimo, a.fecharegistro, a.loginregistro, a.fechaedicion, a.loginedicion,");
        sql.append(" b.nombretipoproducto from productos as a inner join tipos_producto as b on a.codtipoproducto=b.codtipoproducto");
        sql.append(" where a.nombreproducto ilike ? or a.codigobarra ilike ? order by a.nombreproducto");
        Transaction t=new Transaction(sql.toString());
        t.addVarchar("_a", "%"+_expression+"%");
        t.addVarchar("_a", "%"+_expression+"%");
        getProductosByTransaction(t,_array);
    }
    
    /**
     * In this order fecharegistro comes before loginregistro (11, 12) and fechaedicion before
     * loginedicion (13, 14), the reverse of getProducto. Any query passed in must follow this
     * order, or the dates and logins end up swapped.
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
     * Returns null when no product has the code or the query fails, so callers must check before
     * use. This query puts loginregistro before fecharegistro, and the nombreTipoProducto field is
     * not filled.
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
     * Loads each user with the stored password column and the level name. Users whose codnivel has
     * no niveles row drop out of the inner join.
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
     * Each typed column is copied only when it is not NULL, so Valor keeps its own defaults for
     * the others. The guard matters most for integervalue, where a NULL would otherwise read as 0.
     */
    public static void getValores(List<Valor> _array) {
        ResultSet rst=getResultSet("select item, stringvalue, integervalue, timevalue, moneyvalue from valores");
        try {
            while (rst.next()) {
                Valor v=new Valor(rst.getString(1));
                String stringValue=rst.getString(2);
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
     * Inventory entries registered in the calendar month that contains _mes, newest code first.
     * Util.calendar is set to _mes, moved to the first day of its month and advanced by one month
     * to give the two bounds. The method leaves the shared calendar moved.
     */
    public static void getEntradasInventario(Date _mes, ObservableList<EntradaInventario> _array) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Util.calendar.setTime(_mes);
        Util.setCalendarToFirstDay();
        Date desde=Util.calendar.getTime();
        Util.calendar.add(Calendar.MONTH, 1);
        Date hasta=Util.calendar.getTime();
        StringBuilder sql=new StringBuilder();
        sql.append("select codentrada, obs, loginregistro, fecharegistro from entradas_inventario");
        Util.calendar.setTime(_mes);
        // The lower bound takes the first midnight of the month; the upper bound is strict. The
        // literals have no time part.
        sql.append(String.format(" where (fecharegistro >= '%s'", sdf.format(desde)));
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
     * Products of one inventory entry. Producto.cantidad takes the quantity of the entry line, and
     * only code, name and photo are filled otherwise.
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
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Like searchProductos, but limited to products with servicio=false, and only code, name and
     * photo are filled. There is no order by, so rows come in database order.
     */
    public static void getSearchProductos(String _expression, ObservableList<Producto> _array) {
        Transaction t=new Transaction("select codproducto, nombreproducto, foto from productos where (nombreproducto ilike ? or codigobarra ilike ?) and servicio=false");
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
     * Rooms of one type that are free over the period, using the overlap tests of
     * isAlternativaDisponible with no reservation excluded. With _isEntradaSearch true only
     * codstatus 1 qualifies; with false, any codstatus other than 4.
     */
    public static void getAlternativas(Date _desde, Date _hasta, int _codTipoHabitacion, boolean _isEntradaSearch, ObservableList<Habitacion> _array) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codhabitacion, a.nombrehabitacion, a.capacidad, a.codtipo, a.codubicacion, a.codstatus, a.disponible, a.foto, b.nombretipo, c.nombreubicacion from habitaciones as a");
        sql.append(" inner join tiposhabitacion as b on a.codtipo=b.codtipo");
        sql.append(" inner join ubicaciones as c on a.codubicacion=c.codubicacion");
        sql.append(String.format(" where a.codtipo=%d and %s", _codTipoHabitacion,_isEntradaSearch?"a.codstatus = 1":"a.codstatus <> 4"));
        // skip rooms whose active reservations or open stays overlap the requested period
        sql.append(" and a.codhabitacion not in (select codhabitacion from reservaciones where status in (1, 2) and (");
        sql.append(String.format("(fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_desde), sdf.format(_desde)));
        sql.append(String.format(" or (fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_hasta), sdf.format(_hasta)));
        sql.append(String.format(" or (fechaentrada >= '%s' and fechasalida <= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        sql.append(String.format(" or (fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_desde), sdf.format(_hasta)));
        sql.append("))");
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
     * Fills the caller's object and returns true when the room exists and its type and location
     * rows match. A false result leaves _h untouched.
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
                returnValue=true;
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }
    
    
    /**
     * Appends only the non-NULL prices, in slot order, so list positions do not keep slot numbers.
     * Example: precio1 100, precio2 NULL, precio3 80, precio4 NULL give [100, 80]. Without a
     * detail row for the combination nothing is added. _codTipo comes last in the signature but is
     * bound first in the query.
     */
    public static void getPrecios(int _codTarifa, int _codTemporada, int _codServicio, int _codTipo, ObservableList<BigDecimal> _array) {
        ResultSet rst=getResultSet(String.format("select precio1, precio2, precio3, precio4 from tarifas_detalles where codtarifa=%d and codtipo=%d and codtemporada=%d and codservicio=%d",_codTarifa, _codTipo, _codTemporada, _codServicio));
        try {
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
     * Exact match on documento through a bound parameter. codPais and fechaNacimiento are copied
     * only when they are not NULL. When one Huesped is reused across calls, those two fields can
     * therefore still hold an earlier guest's values.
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
     * Case-insensitive substring match on document, first names or surnames. The three bound
     * values are the same pattern, one for each ? mark.
     */
    public static void searchHuespedes(String _expression, ObservableList<Huesped> _array) {
        Transaction t=new Transaction("select tipodoc, documento, nombres, apellidos, telefono, email, codpais, ciudad, direccion, fechanacimiento, vehiculo, matricula from huespedes where documento ilike ? or nombres ilike ? or apellidos ilike ? order by nombres");
        t.addVarchar("_documento", "%"+_expression+"%");
        t.addVarchar("_documento", "%"+_expression+"%");
        t.addVarchar("_documento", "%"+_expression+"%");
        getHuespedesWithTransaction(t,_array);
    }

    /**
     * Guests of stays with cerrada=false. The joins yield one row per guest and stay, so a guest
     * linked to two open stays appears twice.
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
     * Twelve-column reader shared by the guest searches. It applies the same NULL guard as
     * getHuesped to codPais and fechaNacimiento.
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
     * Six inner joins. A reservation with no matching type, room, client, rate, season or service
     * row is reported as not found, and _r is left untouched.
     */
    public static boolean getReservacion(int _codReservacion, Reservacion _r) {
        boolean returnValue=false;
        StringBuilder sql=new StringBuilder();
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


    /**
     * A _status of -1 lists every reservation; any other value filters on a.status. The twenty-six
     * columns are mapped exactly as in getReservacion.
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

            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

     /**
      * Guests of a reservation or of a stay. A non-zero _codReservacion selects
      * reservaciones_huespedes and ignores _codEstadia; otherwise estadias_huespedes is filtered
      * by _codEstadia. Example: (0, 15) reads estadias_huespedes where a.codestadia=15.
      */
     public static void getHuespedes(int _codReservacion, int _codEstadia, ObservableList<Huesped> _array) {
        StringBuilder sql = new StringBuilder();

        // documento comes from the link table and the other guest fields from huespedes. The left
        // join on paises leaves nombrePais null for guests with no country match.
        sql.append("select b.tipodoc, a.documento, b.nombres, b.apellidos, b.telefono, b.email, b.codpais, b.ciudad, b.direccion, b.fechanacimiento, b.vehiculo, b.matricula, c.nombrepais from ");
        sql.append(_codReservacion != 0 ? "reservaciones_huespedes as a" : "estadias_huespedes as a");
        sql.append(" inner join huespedes as b on a.documento=b.documento left outer join paises as c on b.codpais=c.codpais where ");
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

                int codPais = rst.getInt(7);
                
                if (!rst.wasNull())
                    h.codPais = codPais;

                h.ciudad = rst.getString(8);
                h.direccion = rst.getString(9);

                Timestamp fechaNac = rst.getTimestamp(10);

                if (!rst.wasNull())
                    h.fechaNacimiento = fechaNac;

                h.vehiculo = rst.getString(11);
                h.matricula = rst.getString(12);
                h.nombrePais = rst.getString(13);

                _array.add(h);
            }

            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

   

    /**
     * A 0 code means no filter, and the where part is built first. (2, 0) gives where a.codtipo=2,
     * (0, 3) gives where a.codubicacion=3, (2, 3) joins both with and, and (0, 0) leaves it empty.
     * Only code, name, status and photo are filled.
     */
    public static void getHabitacionesByTipoUbicacion(int _codTipo, int _codUbicacion, ObservableList<Habitacion> _array) {
        StringBuilder sql = new StringBuilder();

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

        // sqlH filters rooms for the subquery further down, and a 0 code skips its filter. With
        // (0, 0) it stays empty, so the subquery covers every room.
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
        // The left join keeps reservations with no guests. Their count(b.documento) is 0, because
        // count skips the NULL documento.
        sql.append("select a.codreservacion, a.codhabitacion, a.fechaentrada, a.fechasalida, a.status, count(b.documento) from reservaciones as a");
        sql.append(" left outer join reservaciones_huespedes as b on a.codreservacion=b.codreservacion");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Util.calendar is shared. After this block it stands one month past the first day of
        // _mes's month, and desde and hasta are date-only bounds.
        Util.calendar.setTime(_mes);
        Util.setCalendarToFirstDay();

        Date desde = Util.calendar.getTime();

        Util.calendar.add(Calendar.MONTH, 1);
        Date hasta = Util.calendar.getTime();

        // A reservation is kept if it starts or ends strictly between the two dates, or spans the
        // whole month. The comparisons are strict, so a date equal to desde or hasta does not
        // match on that side.
        sql.append(String.format(" where ((a.fechaentrada > '%s' and a.fechaentrada < '%s')", sdf.format(desde), sdf.format(hasta)));
        sql.append(String.format(" or  (a.fechasalida > '%s' and a.fechasalida < '%s')", sdf.format(desde), sdf.format(hasta)));
        sql.append(String.format(" or  (a.fechaentrada < '%s' and a.fechasalida > '%s'))", sdf.format(desde), sdf.format(hasta)));

        // Only reservations with status 1, 2 or 4 are summarized.
        sql.append(" and a.status in (1,2, 4)");

        if (_codTarifa != 0)
            sql.append(String.format(" and a.codtarifa=%d", _codTarifa));

        if (_codServicio != 0)
            sql.append(String.format(" and a.codservicio=%d", _codServicio));

        // The room filter is applied as a subquery. An empty sqlH makes that subquery return every
        // room code.
        sql.append(String.format(" and a.codhabitacion in (select codhabitacion from habitaciones %s)", sqlH.toString()));

        // One row per reservation, so huespedCount holds the guest count of each reservation code.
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
     * The closed operation with the highest codoperacion is taken as the box's last closing, and
     * limit 1 keeps only that row. A false result leaves _co untouched.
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
     * Returns false for an unknown box as well as for an open one, so callers cannot use it to
     * check that a box exists.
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
     * True when any operation opened under this login has cerrada=false.
     */
    public static boolean hasCajaAbierta(String _login) {
        // comillas simples duplicadas para que el login no altere la consulta
        return doesRecordExist(String.format("select 1 from cajas_operaciones where loginapertura = '%s' and cerrada=false", String.valueOf(_login).replace("'", "''")));
    }

    /**
     * Takes the first open operation opened under the login, together with its box name. Without
     * an order by, the row picked among several open ones follows database order. A false result
     * leaves _co untouched.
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
     * Same operation fields, looked up by box code, without the box name.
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

    /**
     * -1 means no filter, and only one filter applies, by priority: client, then reservation, then
     * stay. Example: (-1, 40, 7) filters on codreservacion=40 and ignores the stay. (-1, -1, -1)
     * lists every payment, oldest first.
     */
    public static void getClientePagos(int _codCliente, int _codReservacion, int _codEstadia, ObservableList<Pago> _array) {
        
        StringBuilder query = new StringBuilder();

       query.append("select a.codpagocliente, a.codreservacion, a.codestadia, a.tipopago, a.codmoneda, a.tasacambio, a.codbanco, a.cheque, a.codtarjeta, a.monto, a.obs, ");
       query.append(" a.referencia, a.loginregistro, a.fecharegistro, ");
       // The inner join on monedas drops payments whose currency row is missing. Banks and cards
       // are optional through the left joins.
       query.append(" b.nombrebanco, c.siglas, d.nombretarjeta, c.nombremoneda, a.origenpago from clientes_pagos as a  inner join monedas as c on a.codmoneda=c.codmoneda");
       query.append(" left outer join bancos as b on b.codbanco=a.codbanco");
       query.append(" left outer join tarjetas as d on a.codtarjeta=d.codtarjeta");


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
               
               // Nullable codes and names are copied only when present. Pago therefore keeps its
               // defaults for, say, a payment with no bank, cheque or card.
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

    /**
     * Totals per payment type, each row converted by its own exchange rate. The -1 filter priority
     * is the same as in getClientePagos.
     */
    public static void getResumenClientePagos(int _codCliente, int _codReservacion, int _codEstadia, ObservableList<Pago> _array) {
        StringBuilder query = new StringBuilder();

        query.append("select tipopago, tasacambio, sum(monto) from clientes_pagos");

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

                // Rows arrive ordered by tipopago, so a change of type starts a new Pago. Example:
                // (1, 1.00, 100), (1, 36.50, 10), (2, 1.00, 50) give type 1 with 100 + 365 = 465
                // and type 2 with 50.
                if (tipoPago != rst.getInt(1)) {
                    tipoPago = rst.getInt(1);
                    p = new Pago();
                    p.tipoPago = tipoPago;
                    p.monto = BigDecimal.ZERO;

                    _array.add(p);
                }

                BigDecimal tasa = rst.getBigDecimal(2);
                BigDecimal monto = rst.getBigDecimal(3);

                p.monto = p.monto.add(monto.multiply(tasa));
            }

            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

     /**
      * Single-row form of getClientePagos that fills _pago. It returns false when no payment with
      * a known currency has the code.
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

    /**
     * Rooms available over the period: codstatus not 4, disponible=true, and no overlap with
     * active reservations or open stay segments under the inclusive tests of
     * isAlternativaDisponible. A 0 type or location means no filter.
     */
    public static void getDisponibilidad(Date _desde, Date _hasta, int _codTipo, int _codUbicacion, ObservableList<Habitacion> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuilder query = new StringBuilder();

        query.append("select a.codhabitacion, a.codstatus, a.nombrehabitacion, a.foto, a.codtipo, b.nombretipo, c.nombreubicacion");
        query.append(" from habitaciones as a inner join tiposhabitacion as b on a.codtipo=b.codtipo");
        query.append(" inner join ubicaciones as c on a.codubicacion=c.codubicacion");
        query.append(" where a.codstatus <> 4 and a.codhabitacion not in (select codhabitacion from reservaciones where status in (1, 2) and (");
        
        query.append(String.format("(fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_desde), sdf.format(_desde)));
       
        query.append(String.format(" or (fechaentrada <= '%s' and fechasalida >= '%s')" , sdf.format(_hasta), sdf.format(_hasta)));
        query.append(String.format(" or (fechaentrada >= '%s' and fechasalida <= '%s')", sdf.format(_desde), sdf.format(_hasta)));

        query.append(String.format(" or (fechaentrada <= '%s' and fechasalida >= '%s')", sdf.format(_desde), sdf.format(_hasta)));

        query.append("))");

        // The unqualified codhabitacion refers to the outer habitaciones row, the only table in
        // the outer query with that column.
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

    
    
    /**
     * Up to three passes append to one list: an exact code match when the expression is numeric,
     * then a room-name substring match, then, for expressions longer than three characters, a
     * match on guest document or names. _isEntradaSearch limits every pass to status 1 or 2.
     */
    public static void searchReservaciones(String _expression,boolean _isEntradaSearch,ObservableList<Reservacion> _array){
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codreservacion, a.fechaentrada, a.fechasalida, a.status, b.nombrehabitacion, c.nombretarifa, d.nombrecliente, b.foto from reservaciones as a");
        sql.append(" inner join habitaciones as b on a.codhabitacion=b.codhabitacion");
        sql.append(" inner join tarifas as c on a.codtarifa=c.codtarifa");
        sql.append(" inner join clientes as d on a.codcliente=d.codcliente");
        if(Util.isNumeric(_expression)){
            // Reached only when Util.isNumeric accepts the expression, which is then written into
            // the where clause as the reservation code.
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
                    _array.add(r);
                }
                rst.getStatement().close();
            } catch (SQLException ex) {
                Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Runs even after a numeric match, so a code such as 12 also finds reservations whose room
        // name contains 12.
        Transaction t=new Transaction(String.format("%s where b.nombrehabitacion ilike ? %s",sql.toString(),
                                                                                (_isEntradaSearch)?" and a.status in (1,2)":""));
        t.addVarchar("_nombrehabitacion", "%"+_expression+"%");
        ResultSet rst=getResultSetWithTransaction(t);
        try {
            while(rst.next()){
                Reservacion r=new Reservacion();
                r.codReservacion=rst.getInt(1);
                // Rows already in the list are skipped. List.contains judges this through
                // Reservacion's equals, which is how the passes avoid adding the same reservation
                // twice.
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
        // Guest matching needs four or more characters. The same Transaction is prepared again
        // with the guest query before its three parameters are added.
        if(_expression.length()>3){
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
    
    /**
     * Wraps plain SQL in a Transaction with no parameters, so both kinds of query share the reader
     * below.
     */
    public static void getEstadiasFromQuery(String _query,ObservableList<Estadia> _array){
        getEstadiasFromTransaction(new Transaction(_query),_array);
    }
    
    /**
     * The query must return these twelve columns in this order, and may add the guest count. Rows whose codEstadia is already
     * in _array are skipped, so several passes can fill one list. On SQLException the rows read so
     * far stay in _array.
     */
    public static void getEstadiasFromTransaction(Transaction _t,ObservableList<Estadia> _array){
        ResultSet rst=getResultSetWithTransaction(_t);
        try {
            // A thirteenth column, where a query adds one, is the guest count.
            boolean hasHuespedCount=rst.getMetaData().getColumnCount()>12;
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
                    if(hasHuespedCount)e.huespedCount=rst.getInt(13);
                    _array.add(e);
                }
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Open stays joined to the open segment in their current room, ordered by estimated exit. The
     * query has twelve columns, so huespedCount is not set. A 0 for any filter means no filter on
     * it.
     */
    public static void getEstadiasResumen(int _codTipo,int _codTarifa,int _codUbicacion,int _codServicio,ObservableList<Estadia> _array){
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
        // The join requires an open segment in codhabitacionactual, so a stay without such a
        // segment does not appear.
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
    
    /**
     * Same as getEstadiasResumen, plus a guest count as a thirteenth column, which makes
     * getEstadiasFromTransaction fill huespedCount. It also uses a month window instead of the
     * open-stay filter.
     */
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
        sql.append("  b.fechaentrada, b.fechasalidaestimada, c.nombrehabitacion, c.foto, d.nombrecliente, e.nombretarifa, a.cerrada,");
        sql.append("  (select count(*) from estadias_huespedes where codestadia=a.codestadia) from estadias as a");
        sql.append(" inner join estadias_habitaciones as b on a.codestadia=b.codestadia and a.codhabitacionactual=b.codhabitacion and b.cerrada=false");
        sql.append(" inner join habitaciones as c on a.codhabitacionactual=c.codhabitacion");
        sql.append(" inner join clientes as d on a.codcliente=d.codcliente");
        sql.append(" inner join tarifas as e on a.codtarifa=e.codtarifa");
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Util.calendar.setTime(_mes);
        Util.setCalendarToFirstDay();
        Date desde=Util.calendar.getTime();
        Util.calendar.add(Calendar.MONTH,1);
        Date hasta=Util.calendar.getTime();
        // desde is the first day of _mes's month and hasta is the first day of the next month,
        // both compared as date-only literals. A stay matches if its segment's entry or estimated
        // exit falls inside that window, or the segment spans it. Unlike getEstadiasResumen, there is no a.cerrada=false
        // filter here.
        sql.append(String.format(" where ((b.fechaentrada > '%s' and b.fechaentrada < '%s')",sdf.format(desde),sdf.format(hasta)));
        sql.append(String.format(" or  (b.fechasalidaestimada > '%s' and b.fechasalidaestimada < '%s')",sdf.format(desde),sdf.format(hasta)));
        sql.append(String.format(" or  (b.fechaentrada < '%s' and b.fechasalidaestimada > '%s'))",sdf.format(desde),sdf.format(hasta)));
        if(_codTarifa!=0)sql.append(String.format(" and a.codtarifa=%d",_codTarifa));
        if(_codServicio!=0)sql.append(String.format(" and a.codservicio=%d",_codServicio));
        sql.append(String.format(" and a.codhabitacionactual in (select codhabitacion from habitaciones %s)",sqlH.toString()));
        sql.append(" order by b.fechasalidaestimada");
        getEstadiasFromQuery(sql.toString(), _array);
    }
    
        /**
         * Stays whose open segment in the current room is due between today's midnight and
         * tomorrow's. Hour, minute and second are cleared on the shared Util.calendar; the
         * date-only format drops the milliseconds anyway.
         */
        public static void getEstadiasActivasPorVencer(ObservableList<Estadia> _array){
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            Util.calendar.setTime(new Date());
            Util.calendar.set(Calendar.HOUR_OF_DAY, 0);
            Util.calendar.set(Calendar.MINUTE,0);
            Util.calendar.set(Calendar.SECOND, 0);
            Date desde=Util.calendar.getTime();
            Util.calendar.add(Calendar.DATE, 1);
            Date hasta=Util.calendar.getTime();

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

        /**
         * Open segments due before today's midnight, the bound given by formatting new Date() with
         * yyyy-MM-dd. Together with the method above, this splits due stays at today's midnight.
         * No filter on a.cerrada is applied.
         */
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

            sql.append(String.format(" where b.fechasalidaestimada < '%s'",sdf.format(desde)));

            sql.append(" order by b.fechasalidaestimada ");
            getEstadiasFromQuery(sql.toString(), _array);
        }

            /**
             * The same three-pass search as searchReservaciones, over stays with cerrada=false:
             * exact code when numeric, room name, then guest fields when longer than three
             * characters. getEstadiasFromTransaction skips stays already in the list.
             */
            public static void getEstadiasActivasBusqueda(String _expression,ObservableList<Estadia> _array){
            StringBuilder sql=new StringBuilder();
            sql.append("select a.codestadia, a.codreservacion, a.codcliente, a.codtarifa, a.codhabitacionactual,");
            sql.append("  b.fechaentrada, b.fechasalidaestimada, c.nombrehabitacion, c.foto, d.nombrecliente, e.nombretarifa, a.cerrada from estadias as a");
            sql.append(" inner join estadias_habitaciones as b on a.codestadia=b.codestadia and a.codhabitacionactual=b.codhabitacion and b.cerrada=false");
            sql.append(" inner join habitaciones as c on a.codhabitacionactual=c.codhabitacion");
            sql.append(" inner join clientes as d on a.codcliente=d.codcliente");
            sql.append(" inner join tarifas as e on a.codtarifa=e.codtarifa");
            if(Util.isNumeric(_expression)){
                getEstadiasFromQuery(String.format("%s where a.codestadia=%s and a.cerrada=false",sql.toString(),_expression),_array);
            }
            Transaction t=new Transaction(String.format("%s where c.nombrehabitacion ilike ? and a.cerrada=false",sql.toString()));
            t.addVarchar("_nombrehabitacion", "%"+_expression+"%");
            getEstadiasFromTransaction(t, _array);
            if(_expression.length()>3){
                t.prepareFunction(String.format("%s inner join estadias_huespedes as eh on a.codestadia=eh.codestadia inner join huespedes as h on eh.documento=h.documento"
                        + " where (h.documento ilike ? or h.nombres ilike ? or h.apellidos ilike ?) and a.cerrada=false", sql.toString()));
                t.addVarchar("_param", "%"+_expression+"%");
                t.addVarchar("_param", "%"+_expression+"%");
                t.addVarchar("_param", "%"+_expression+"%");
                getEstadiasFromTransaction(t, _array);
            }
    }
    
    /**
     * Twenty-one columns, including price and rate type. Because of the inner joins, a stay whose
     * client, rate, season, service or current room row is missing returns false and leaves _e
     * untouched.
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
     * Every room segment of the stay, open and closed. There is no order by, so segments come in
     * database order.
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
     * Takes the first segment of the stay with cerrada=false, with room name, photo and type name.
     * A false result leaves _eh untouched.
     */
    public static boolean getEstadiaHabitacionActiva(int _codEstadia,Estadia.Habitacion _eh){
        boolean returnValue=false;
        StringBuilder sql=new StringBuilder();           
        sql.append("select a.codestadiahabitacion, a.codestadia, a.codhabitacion, a.codtipo, a.fechaentrada, a.fechasalida,"
                              + " a.fechasalidaestimada, a.tipoingreso, a.cerrada, a.loginregistro, a.fecharegistro, b.nombrehabitacion,"
                              + " b.foto, c.nombretipo from estadias_habitaciones as a");
        sql.append(" inner join habitaciones as b on a.codhabitacion=b.codhabitacion");
        sql.append(" inner join tiposhabitacion as c on a.codtipo=c.codtipo");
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
    
    /**
     * Sum of the line totals of every sale of the stay, invoiced or not. Through
     * getBigDecimalField, ZERO comes back when there are no lines.
     */
    public static BigDecimal getTotalEstadiaVentas(int _codEstadia){        
        return getBigDecimalField(String.format("select sum(a.total) from ventas_productos as a inner join ventas as b"
                                                             + " on a.codventa=b.codventa where b.codestadia=%d",_codEstadia));
    }
    
    /**
     * Payments converted by their own rates. Example: 10 at 36.50 plus 100 at 1.00 gives 465.00.
     */
    public static BigDecimal getTotalEstadiaPagos(int _codEstadia){        
        return getBigDecimalField(String.format("select sum(tasacambio * monto) from clientes_pagos where codestadia=%d",_codEstadia));
    }
    
    /**
     * Taxes configured for a product, with code, abbreviation and rate. The Impuesto total is left
     * unset.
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
    
    
    /**
     * With _mostrarNoFacturadas true, only sales with facturada=false are kept. The left join
     * keeps sales with no guest and leaves their names null.
     */
    public static void getEstadiaVentas(int _codEstadia,ObservableList<Venta> _array,boolean _mostrarNoFacturadas){
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codventa, a.facturada, a.codfactura, a.documento, b.apellidos, b.nombres, a.loginregistro, a.fecharegistro from ventas as a");
        sql.append(" left outer join huespedes as b on a.documento=b.documento");
        sql.append(String.format(" where a.codestadia=%d",_codEstadia));
        if(_mostrarNoFacturadas)sql.append(" and a.facturada=false");
        sql.append(" order by a.codventa");
        getVentasFromQuery(sql.toString(),_array);
    }

    
    
    
    //Obtener las ventas de un cliente
    public static void getClienteVentas(int _codCliente, ObservableList<Venta> _array, boolean _mostrarNoFacturadas){
        // Sales reach the client through their stay, so sales without a matching estadias row are
        // left out.
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codventa, a.facturada, a.codfactura, a.documento, b.apellidos, b.nombres, a.loginregistro, a.fecharegistro from ventas as a");
        sql.append(" inner join estadias as e on a.codestadia=e.codestadia");
        sql.append(" left outer join huespedes as b on a.documento=b.documento");
        sql.append(String.format(" where e.codcliente=%d",_codCliente));
        if(_mostrarNoFacturadas){
            sql.append(" and a.facturada=false");
        }
        sql.append(" order by a.codventa");
        getVentasFromQuery(sql.toString(),_array);
    }
    
    /**
     * Eight-column reader. codFactura reads 0 for a sale with no factura, because getInt maps NULL
     * to 0.
     */
    public static void getVentasFromQuery(String _query, ObservableList<Venta> _array){
        ResultSet rst=getResultSet(_query);
        try {
            while(rst.next()){
                Venta v=new Venta();
                v.codVenta=rst.getInt(1);
                v.facturada=rst.getBoolean(2);
                v.codFactura=rst.getInt(3);
                v.documento=rst.getString(4);
                v.apellidos=rst.getString(5);
                v.nombres=rst.getString(6);
                v.loginRegistro=rst.getString(7);
                v.fechaRegistro=rst.getTimestamp(8);
                _array.add(v);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
   
    //Obtener los productos de una venta de una estadia
    public static void getEstadiaVentaProductos(int _codVenta, ObservableList<Venta.Producto> _array){
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codventa, a.codproducto, a.precio, a.cantidad, a.totalimpuestos, a.total, b.codimpuesto, b.tasa, b.total, c.nombreproducto, c.foto, d.siglas from ventas_productos as a");
        sql.append(" left outer join ventas_productos_impuestos as b on a.codventa=b.codventa and a.codproducto=b.codproducto");
        sql.append(" inner join productos as c on a.codproducto=c.codproducto");
        sql.append(" left outer join impuestos as d on b.codimpuesto=d.codimpuesto");
        sql.append(String.format(" where a.codventa=%d",_codVenta));
        // The rows of one product come together, as the loop below needs.
        sql.append(" order by a.codproducto");
        int codProducto=-1;
        Venta.Producto vp=null;
        ResultSet rst=getResultSet(sql.toString());
        try {
            while(rst.next()){
                // The query returns one row per product and tax pair. A new Producto starts only
                // when the product code changes from the previous row; the order by keeps the rows
                // of the same product next to each other.
                if(codProducto!=rst.getInt(2)){
                    vp=new Venta.Producto();
                   codProducto=rst.getInt(2);
                   vp.codVenta=rst.getInt(1);
                   vp.codProducto=codProducto;
                   vp.precio=rst.getBigDecimal(3);
                   vp.cantidad=rst.getInt(4);
                   vp.totalImpuestos=rst.getBigDecimal(5);
                   vp.total=rst.getBigDecimal(6);
                   vp.nombreProducto=rst.getString(10);
                   vp.foto=rst.getString(11);
                   _array.add(vp);
                }
                // The left joins give a NULL tax code for a product without taxes. wasNull then
                // skips the Impuesto, so vp.impuestos stays empty for that product.
                Venta.Producto.Impuesto imp=new Venta.Producto.Impuesto();
                imp.codImpuesto=rst.getInt(7);
                if(!rst.wasNull()){
                    imp.tasa=rst.getBigDecimal(8);
                    imp.total=rst.getBigDecimal(9);
                    imp.siglas=rst.getString(12);
                    vp.impuestos.add(imp);
                }
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    

    /**
     * Line totals per product type for the stay, every sale included, ordered by type name.
     */
    public static void getEstadiaResumenVentas(int _codEstadia, ObservableList<Venta.Producto> _array){
        StringBuilder sql=new StringBuilder();
        sql.append("select d.nombretipoproducto, sum(a.total) from ventas_productos as a inner join ventas as b on a.codventa=b.codventa");
        sql.append(" inner join productos as c on a.codproducto=c.codproducto");
        sql.append(" inner join tipos_producto as d on c.codtipoproducto=d.codtipoproducto");
        sql.append(String.format(" where b.codestadia=%d",_codEstadia));
        sql.append(" group by d.nombretipoproducto order by d.nombretipoproducto");
        getResumenProductos(sql.toString(),_array);
    }
    
    /**
     * Same grouping, limited to invoiced sales. The unqualified facturada column belongs to
     * ventas.
     */
    public static void getEstadiaResumenFacturas(int _codEstadia, ObservableList<Venta.Producto> _array){
        StringBuilder sql=new StringBuilder();
        sql.append("select d.nombretipoproducto, sum(a.total) from ventas_productos as a inner join ventas as b on a.codventa=b.codventa");
        sql.append(" inner join productos as c on a.codproducto=c.codproducto");
        sql.append(" inner join tipos_producto as d on c.codtipoproducto=d.codtipoproducto");
        sql.append(String.format(" where b.codestadia=%d and facturada=true",_codEstadia));
        sql.append(" group by d.nombretipoproducto order by d.nombretipoproducto");
        getResumenProductos(sql.toString(),_array);
    }
    
    /**
     * Two-column reader. The type name goes into nombreProducto and the sum into total; the other
     * fields stay unset.
     */
    private static void getResumenProductos(String _query, ObservableList<Venta.Producto> _array){
        ResultSet rst=getResultSet(_query);
        try {
            while(rst.next()){
                Venta.Producto vp=new Venta.Producto();
                vp.nombreProducto=rst.getString(1);
                vp.total=rst.getBigDecimal(2);
                _array.add(vp);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    /**
     * Unlike getBigDecimalField, there is no wasNull check. A factura with no product lines
     * therefore returns the null that getBigDecimal gives for the NULL sum, and ZERO remains only
     * when the query fails.
     */
    public static BigDecimal getFacturaTotal(int _codFactura){
        BigDecimal total=BigDecimal.ZERO;
        ResultSet rst=getResultSet(String.format("select sum(a.total) from ventas_productos as a inner join ventas as b on a.codventa=b.codventa where b.codfactura=%d",_codFactura));
        try {
            if(rst.next()){
                total=rst.getBigDecimal(1);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return total;
    }
    
   
    //Obtener todas las facturas de un hospedaje o todas las facturas de un cliente
    public static void getFacturas(int _codCliente, int _codEstadia, ObservableList _array){
        // 0 means no filter. (0, 0) lists every factura, (5, 0) one client's, (0, 9) one stay's,
        // and (5, 9) those matching both. The total sums the lines of every sale tied to the
        // factura; a factura with no sales gets a null total.
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codfactura, a.codcliente, a.codestadia, a.documento, a.diascredito, a.fechavencimiento, a.status, a.obs, a.obsanulada, a.loginregistro, a.fecharegistro, a.loginedicion, a.fechaedicion,");
        sql.append(" b.nombrecliente, c.nombres, c.apellidos, sum(e.total) from facturas as a inner join clientes as b on a.codcliente=b.codcliente");
        sql.append(" left outer join huespedes as c on a.documento=c.documento");
        sql.append(" left outer join ventas as d on a.codfactura=d.codfactura");
        sql.append(" left outer join ventas_productos as e on d.codventa=e.codventa");
        if(_codCliente!=0){
            sql.append(String.format(" where a.codcliente=%d",_codCliente));
        }
        if(_codEstadia!=0){
            sql.append(String.format(_codCliente!=0 ? " and a.codestadia=%d" : " where a.codestadia=%d", _codEstadia));
        }
        
        sql.append(" group by a.codfactura, b.nombrecliente, c.nombres, c.apellidos  order by a.codfactura");
        getFacturasByQuery(sql.toString(),_array);
    }
    
    //Obtener una factura especifica
    
     public static boolean getFactura(int _codFactura, Factura _f){
        boolean returnValue=false;
        StringBuilder sql=new StringBuilder();
        // Same seventeen columns and grouping as getFacturas, for one code. It returns false,
        // leaving _f untouched, when no factura has the code.
        sql.append("select a.codfactura, a.codcliente, a.codestadia, a.documento, a.diascredito, a.fechavencimiento, a.status, a.obs, a.obsanulada, a.loginregistro, a.fecharegistro, a.loginedicion, a.fechaedicion,");
        sql.append(" b.nombrecliente, c.nombres, c.apellidos, sum(e.total) from facturas as a inner join clientes as b on a.codcliente=b.codcliente");
        sql.append(" left outer join huespedes as c on a.documento=c.documento");
        sql.append(" left outer join ventas as d on a.codfactura=d.codfactura");
        sql.append(" left outer join ventas_productos as e on d.codventa=e.codventa");
        sql.append(String.format(" where a.codfactura=%d",_codFactura));
        sql.append(" group by a.codfactura, b.nombrecliente, c.nombres, c.apellidos  order by a.codfactura");
        ResultSet rst=getResultSet(sql.toString());
        try {
            if(rst.next()){
                returnValue=true;
                
                    _f.codFactura=rst.getInt(1);
                    _f.codCliente=rst.getInt(2);
                    _f.codEstadia=rst.getInt(3);
                    _f.documento=rst.getString(4);
                    _f.diasCredito=rst.getInt(5);
                    _f.fechaVencimiento=rst.getTimestamp(6);
                    _f.status=rst.getInt(7);
                    _f.obs=rst.getString(8);
                    _f.obsAnulada=rst.getString(9);
                    _f.loginRegistro=rst.getString(10);
                    _f.fechaRegistro=rst.getTimestamp(11);
                    _f.loginEdicion=rst.getString(12);
                    _f.fechaEdicion=rst.getTimestamp(13);
                    _f.nombreCliente=rst.getString(14);
                    _f.nombres=rst.getString(15);
                    _f.apellidos=rst.getString(16);
                    _f.totalFactura=rst.getBigDecimal(17);
                
            }
            
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }
    
    /**
     * Seventeen-column reader shared by the factura lists. The total is read as stored, null
     * included.
     */
    public static void getFacturasByQuery(String _query, ObservableList<Factura> _array){
        ResultSet rst=getResultSet(_query);
        try {
            while(rst.next()){
                Factura f=new Factura();
                f.codFactura=rst.getInt(1);
                f.codCliente=rst.getInt(2);
                f.codEstadia=rst.getInt(3);
                f.documento=rst.getString(4);
                f.diasCredito=rst.getInt(5);
                f.fechaVencimiento=rst.getTimestamp(6);
                f.status=rst.getInt(7);
                f.obs=rst.getString(8);
                f.obsAnulada=rst.getString(9);
                f.loginRegistro=rst.getString(10);
                f.fechaRegistro=rst.getTimestamp(11);
                f.loginEdicion=rst.getString(12);
                f.fechaEdicion=rst.getTimestamp(13);
                f.nombreCliente=rst.getString(14);
                f.nombres=rst.getString(15);
                f.apellidos=rst.getString(16);
                f.totalFactura=rst.getBigDecimal(17);
                _array.add(f);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    //Obtener los productos de todas las ventas de una factura
    public static void getFacturaProductos(int _codFactura, ObservableList<Venta.Producto> _array){
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codventa, a.codproducto, a.precio, a.cantidad, a.totalimpuestos, a.total, b.codimpuesto, b.tasa, b.total, c.nombreproducto, c.foto, d.siglas from ventas_productos as a");
        sql.append(" inner join ventas as v on a.codventa=v.codventa");
        sql.append(" left outer join ventas_productos_impuestos as b on a.codventa=b.codventa and a.codproducto=b.codproducto");
        sql.append(" inner join productos as c on a.codproducto=c.codproducto");
        sql.append(" left outer join impuestos as d on b.codimpuesto=d.codimpuesto");
        sql.append(String.format(" where v.codfactura=%d",_codFactura));
        // The rows of one sale and product come together, as the loop below needs.
        sql.append(" order by a.codventa, a.codproducto");
        int codProducto=-1;
        int codVenta=-1;
        Venta.Producto vp=null;
        ResultSet rst=getResultSet(sql.toString());
        try {
            while(rst.next()){
                // A new entry starts whenever the sale or the product changes, so the same product
                // in two sales of the factura gives two entries. Example: rows (sale 1, product
                // 4), (1, 4), (2, 4) give two entries; the first carries two taxes if both rows
                // have a tax code.
                if(codProducto!=rst.getInt(2) || codVenta!=rst.getInt(1)){
                    vp=new Venta.Producto();
                   codProducto=rst.getInt(2);
                   codVenta=rst.getInt(1);
                   vp.codVenta=codVenta;
                   vp.codProducto=codProducto;
                   vp.precio=rst.getBigDecimal(3);
                   vp.cantidad=rst.getInt(4);
                   vp.totalImpuestos=rst.getBigDecimal(5);
                   vp.total=rst.getBigDecimal(6);
                   vp.nombreProducto=rst.getString(10);
                   vp.foto=rst.getString(11);
                   _array.add(vp);
                }
                Venta.Producto.Impuesto imp=new Venta.Producto.Impuesto();
                imp.codImpuesto=rst.getInt(7);
                if(!rst.wasNull()){
                    imp.tasa=rst.getBigDecimal(8);
                    imp.total=rst.getBigDecimal(9);
                    imp.siglas=rst.getString(12);
                    vp.impuestos.add(imp);
                }
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    
    //Revisar si el cliente ha registrado pagos a la estadia
    public static boolean hasEstadiaPagos(int _codEstadia){
        // True when at least one payment refers to the stay.
        return doesRecordExist(String.format("select 1 from clientes_pagos where codestadia=%d",_codEstadia));
    }
    
    //Revisar si el cliente posee facturas asociadas a la estadia
    public static boolean hasEstadiaFacturas(int _codEstadia){
        // True when at least one factura refers to the stay.
        return doesRecordExist(String.format("select 1 from facturas where codestadia=%d",_codEstadia));
    }
    
    
    
    /**
     * Stays of one guest, with that guest's score and note, latest estimated exit first. A _limit
     * of -1 means no limit. The limit counts joined rows, and rows of a stay already in the list
     * are skipped, so fewer than _limit stays can come back.
     */
    public static void getHuespedEstadias(String _documento, ObservableList<Estadia> _array, int _limit){
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codestadia, a.codreservacion, a.codcliente, a.codtarifa, a.codhabitacionactual,  b.fechaentrada, b.fechasalidaestimada, c.nombrehabitacion, c.foto, d.nombrecliente, e.nombretarifa, a.cerrada, ");
        sql.append(" eh.score, eh.obs from estadias as a");
        sql.append(" inner join estadias_habitaciones as b on a.codestadia=b.codestadia and a.codhabitacionactual=b.codhabitacion");
        sql.append(" inner join habitaciones as c on a.codhabitacionactual=c.codhabitacion");
        sql.append(" inner join clientes as d on a.codcliente=d.codcliente");
        sql.append(" inner join tarifas as e on a.codtarifa=e.codtarifa");
        sql.append(" inner join estadias_huespedes as eh on a.codestadia=eh.codestadia");
        sql.append(" where eh.documento=?");
        sql.append(" order by b.fechasalidaestimada desc");
        if(_limit!=-1){
            sql.append(String.format(" limit %d",_limit));
        }
        Transaction t=new Transaction(sql.toString());
        t.addVarchar("_documento",_documento);
        ResultSet rst=getResultSetWithTransaction(t);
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
                    e.score=rst.getInt(13);
                    e.obsScore=rst.getString(14);
                    _array.add(e);
                }
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    /**
     * All boxes ordered by name, with their current login and audit columns.
     */
    public static void getCajas(ObservableList<Caja> _array){
        ResultSet rst=getResultSet("select codcaja, nombrecaja, cerrada, loginactual, loginregistro, fecharegistro, loginedicion, fechaedicion from cajas order by nombrecaja");
        try {
            while(rst.next()){
                Caja c=new Caja();
                c.codCaja=rst.getInt(1);
                c.nombreCaja=rst.getString(2);
                c.cerrada=rst.getBoolean(3);
                c.loginActual=rst.getString(4);
                c.loginRegistro=rst.getString(5);
                c.fechaRegistro=rst.getTimestamp(6);
                c.loginEdicion=rst.getString(7);
                c.fechaEdicion=rst.getTimestamp(8);
                _array.add(c);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Income summed after converting each row by its own stored exchange rate; ZERO when the
     * operation has none.
     */
    public static BigDecimal getCajaOperacionTotalIngresos(int _codOperacion){
        return getBigDecimalField(String.format("select sum(monto * tasacambio) from cajas_ingresos where codoperacion=%d",_codOperacion));
    }
    
    /**
     * Expenses summed as stored, with no rate applied; ZERO when the operation has none.
     */
    public static BigDecimal getCajaOperacionTotalEgresos(int _codOperacion){
        return getBigDecimalField(String.format("select sum(monto) from cajas_egresos where codoperacion=%d",_codOperacion));
    }
    
    /**
     * Each income gets a Pago built from its linked client payment. For an income with no payment,
     * the left join leaves those columns NULL, which getInt reads as 0 and getString as null.
     */
    public static void getCajaIngresos(int _codOperacion, ObservableList<Caja.Ingreso> _array){
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codingreso, a.codoperacion, a.origenpago, a.codpagocliente, a.monto, a.codmoneda, b.nombremoneda, b.siglas, a.tasacambio, a.obs, a.referencia, a.loginregistro, a.fecharegistro, a.procesado,");
        sql.append(" c.codreservacion, c.codestadia, c.tipopago, c.obs, c.referencia from cajas_ingresos as a");
        sql.append(" inner join monedas as b on a.codmoneda=b.codmoneda");
        sql.append(" left outer join clientes_pagos as c on a.codpagocliente=c.codpagocliente");
        sql.append(String.format(" where a.codoperacion=%d order by a.fecharegistro",_codOperacion));
        ResultSet rst=getResultSet(sql.toString());
        try {
            while(rst.next()){
               Caja.Ingreso i=new Caja.Ingreso();
               i.codIngreso=rst.getInt(1);
               i.codOperacion=rst.getInt(2);
               i.origenPago=rst.getInt(3);
               i.codPagoCliente=rst.getInt(4);
               i.monto=rst.getBigDecimal(5);
               i.codMoneda=rst.getInt(6);
               i.nombreMoneda=rst.getString(7);
               i.siglasMoneda=rst.getString(8);
               i.tasaCambio=rst.getBigDecimal(9);
               i.obs=rst.getString(10);
               i.referencia=rst.getString(11);
               i.loginRegistro=rst.getString(12);
               i.fechaRegistro=rst.getTimestamp(13);
               i.procesado=rst.getBoolean(14);
               i.pagoCliente=new Pago();
               // origenPago 1 takes the reservation code and 2 the stay code, leaving the other
               // code at 0. Any other value copies only the type, note and reference.
               if(i.origenPago==1 || i.origenPago==2){
                   i.pagoCliente.codReservacion=i.origenPago==1 ? rst.getInt(15) : 0;
                   i.pagoCliente.codEstadia=i.origenPago==2 ? rst.getInt(16) : 0;
                   i.pagoCliente.tipoPago=rst.getInt(17);
                   i.pagoCliente.obs=rst.getString(18);
                   i.pagoCliente.referencia=rst.getString(19);
               }else{
                   i.pagoCliente.tipoPago=rst.getInt(17);
                   i.pagoCliente.obs=rst.getString(18);
                   i.pagoCliente.referencia=rst.getString(19);
               }
               _array.add(i);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * True only when the income exists and is marked procesado.
     */
    public static boolean isCajaIngresoProcesado(int _codIngreso){
        return doesRecordExist(String.format("select 1 from cajas_ingresos where codingreso=%d and procesado=true",_codIngreso));
    }
    

    public static void getCajaEgresos(int _codOperacion, ObservableList<Caja.Egreso> _array){
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codegreso, a.codoperacion, a.codtipoegreso, b.nombretipoegreso, a.monto, a.obs, a.referencia, a.loginregistro, a.fecharegistro, a.procesado from cajas_egresos as a");
        sql.append(" inner join tipos_egreso as b on a.codtipoegreso=b.codtipoegreso");
        sql.append(String.format(" where a.codoperacion=%d order by a.fecharegistro",_codOperacion));
        ResultSet rst=getResultSet(sql.toString());
        try {
            while(rst.next()){
               Caja.Egreso e=new Caja.Egreso();
               e.codEgreso=rst.getInt(1);
               e.codOperacion=rst.getInt(2);
               e.codTipoEgreso=rst.getInt(3);
               e.nombreTipoEgreso=rst.getString(4);
               e.monto=rst.getBigDecimal(5);
               e.obs=rst.getString(6);
               e.referencia=rst.getString(7);
               e.loginRegistro=rst.getString(8);
               e.fechaRegistro=rst.getTimestamp(9);
               e.procesado=rst.getBoolean(10);
               _array.add(e);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * True only when the expense exists and is marked procesado.
     */
    public static boolean isCajaEgresoProcesado(int _codEgreso){
        return doesRecordExist(String.format("select 1 from cajas_egresos where codegreso=%d and procesado=true",_codEgreso));
    }
    
    /**
     * Every operation of one box, newest code first, with opening and closing data and the cerrada
     * flag.
     */
    public static void getCajaOperaciones(int _codCaja, ObservableList<Caja.Operacion> _array){
        ResultSet rst=getResultSet(String.format("select codoperacion, codcaja, loginapertura, fechaapertura, saldoapertura, obsapertura, logincierre, fechacierre, saldocierre, obscierre, cerrada from cajas_operaciones where codcaja=%d order by codoperacion desc",_codCaja));
        try {
            while(rst.next()){
                Caja.Operacion op=new Caja.Operacion();
                op.codOperacion=rst.getInt(1);
                op.codCaja=rst.getInt(2);
                op.loginApertura=rst.getString(3);
                op.fechaApertura=rst.getTimestamp(4);
                op.saldoApertura=rst.getBigDecimal(5);
                op.obsApertura=rst.getString(6);
                op.loginCierre=rst.getString(7);
                op.fechaCierre=rst.getTimestamp(8);
                op.saldoCierre=rst.getBigDecimal(9);
                op.obsCierre=rst.getString(10);
                op.cerrada=rst.getBoolean(11);
                _array.add(op);
            }
            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Counts order lines with codstatus 3 per product inside (desde, hasta]: a line at exactly
     * _desde is left out and one at _hasta is kept. The ten largest counts are kept, and ties at
     * the cut follow database order.
     */
    public static void rpt_Top10ProductosMasVendidos(Date _desde, Date _hasta, List<Producto> _array) {

        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder str=new StringBuilder();
        str.append("select a.codproducto, b.nombreproducto, count(a.*) from restaurante_ordenes_productos as a inner join productos as b");
        str.append(String.format(" on a.codproducto=b.codproducto where a.fecharegistro > '%s' and a.fecharegistro <= '%s' and codstatus=3", sdf.format(_desde), sdf.format(_hasta)));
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
     * Same window and status, counted per registering login. The count goes into the ListItem code
     * and the login into its text.
     */
    public static void rpt_ProductosRestaurantePorUsuario(Date _desde, Date _hasta, List<ListItem> _array) {

        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder str=new StringBuilder();
        str.append("select loginregistro, count(*) from restaurante_ordenes_productos");
        str.append(String.format(" where fecharegistro > '%s' and fecharegistro <= '%s' and codstatus=3", sdf.format(_desde), sdf.format(_hasta)));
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
     * Stock summed per product type, over products with servicio=false. Products without an
     * inventario row do not count, because the join is inner.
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
     * Prefix match: a _letra of C becomes the pattern C%, which ilike matches against names
     * starting with c or C.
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
     * The stock test runs in Java, not in SQL. A product without an inventario row counts as 0 in
     * stock. Example: stockminimo 5 with no row lists the product with cantidad 0; an existencia
     * of 5 does not list it.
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
                existencia=rst.getInt(5);
                if(rst.wasNull())
                    existencia=0;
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
     * Same reading without the stock test: every non-service product of the type, with missing
     * stock reported as 0.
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
     * Credit notes of one client registered in _mes's month, from the first midnight of the month
     * up to the first of the next. The bounds come from the shared Util.calendar.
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

    /**
     * Debit-note counterpart. Both methods feed getClienteNotas, which expects code, client,
     * amount, note, reference, login and date in that order.
     */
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
     * Stays whose current room has an open segment, whether the stay is open or closed. There is
     * an exact code pass when the expression is numeric, then one pass over room, client and guest
     * names. The guest joins give one row per guest, and getEstadiasFromTransaction collapses them
     * by skipping stays already listed.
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

        if(Util.isNumeric(_expression))
            getEstadiasFromQuery(String.format("%s where a.codestadia=%s order by a.codestadia", sql.toString(), _expression), _array);

        // Four bound values, all the same substring pattern, one for each ilike.
        Transaction t=new Transaction(String.format("%s where c.nombrehabitacion ilike ? or d.nombrecliente ilike ? or h.apellidos ilike ?  or h.nombres ilike ? order by a.codestadia", sql.toString()));
        t.addVarchar("_nombrehabitacion", "%"+_expression+"%");
        t.addVarchar("_nombrecliente", "%"+_expression+"%");
        t.addVarchar("_apellidos", "%"+_expression+"%");
        t.addVarchar("_nombres", "%"+_expression+"%");
        getEstadiasFromTransaction(t, _array);

    }

    /**
     * Clients by balance, highest first. Code, name and balance go into Total.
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
     * Each movement is named after the first reference that is set, checked in this order:
     * factura, debit note, credit note, payment. A movement with none of them keeps
     * Cliente.Movimiento's default nombre.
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
                            // Payment movements are named after the payment type from the
                            // left-joined clientes_pagos row, with the localized lbl_pago text,
                            // not after the payment code.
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
     * A client's facturas with status 1 registered in _mes's month, with totals summed as in
     * getFacturas.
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
        sql.append(" left outer join ventas as d on a.codfactura=d.codfactura");
        sql.append(" left outer join ventas_productos as e on d.codventa=e.codventa");
        sql.append(String.format(" where a.codcliente=%d and a.status=1", _codCliente));
        sql.append(String.format(" and a.fecharegistro >='%s' and a.fecharegistro < '%s'", sdf.format(desde), sdf.format(hasta)));
        sql.append(" group by a.codfactura, b.nombrecliente, c.nombres, c.apellidos  order by a.codfactura");
        getFacturasByQuery(sql.toString(), _array);

    }

    /**
     * Day window. Util.setCalendarToFirstHour is applied to _dia, the upper bound is one DATE
     * later, and both are formatted as dates only.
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

    /**
     * Every table comes back, with or without an order. The order filters sit in the left join's
     * on clause, so they narrow the joined orders but never drop a table. With a login, only
     * status 1 orders edited under it match, through a case-insensitive ilike. Without one, orders
     * with status 1 or 2 not yet tied to a sale match.
     */
    public static void getMesasWithOrdenes(String _login, ObservableList<Orden> _array) {
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codmesa, a.nombremesa, b.codorden, b.loginregistro, b.fecharegistro, b.loginedicion, b.fechaedicion, b.codstatus from mesas as a");
        sql.append(" left outer join restaurante_ordenes as b on a.codmesa=b.codmesa ");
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
                o.codOrden=rst.getInt(3);
                // A table with no matching order has a NULL codorden, read as 0, and its order
                // fields stay unset.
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

    /**
     * Lines of one order by last edit time. The price comes from the product's current price in
     * productos.
     */
    public static void getOrdenProductos(int _codOrden, ObservableList<Orden.Producto> _array) {
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codordenproducto, a.codorden, a.codproducto, a.codstatus, a.obs, a.loginregistro, a.fecharegistro, a.loginedicion, a.fechaedicion,");
        sql.append(" b.nombreproducto, b.foto, b.precio from restaurante_ordenes_productos as a inner join productos as b on a.codproducto=b.codproducto");
        sql.append(String.format(" where a.codorden=%d order by a.fechaedicion", _codOrden));
        getOrdenProductosByQuery(sql.toString(), _array);
    }

    /**
     * Lines with codstatus 1 from every order, lowest line code first.
     */
    public static void getCocinaOrdenesPendientes(ObservableList<Orden.Producto> _array) {
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codordenproducto, a.codorden, a.codproducto, a.codstatus, a.obs, a.loginregistro, a.fecharegistro, a.loginedicion, a.fechaedicion,");
        sql.append(" b.nombreproducto, b.foto, b.precio from restaurante_ordenes_productos as a inner join productos as b on a.codproducto=b.codproducto");
        sql.append(" where a.codstatus=1 order by a.codordenproducto");
        getOrdenProductosByQuery(sql.toString(), _array);
    }

    /**
     * Twelve-column reader shared by the two line queries above.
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

    /**
     * First letters of restaurant product names. They are upper-cased in Java after distinct runs
     * in the database, so names starting with a and with A both yield A.
     */
    public static void getProductoRestauranteIniciales(ObservableList<String> _array) {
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
     * Room counts per status and type. The status code goes into codigo, the type name into nombre
     * and the count into CustomInt1.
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
     * Score and note of one guest in one stay. Quotes in the document are doubled before it goes
     * into the literal. A false result leaves _he untouched.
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
     * The last 20 factura codes registered by the user, newest first. Each code is both the
     * ListItem code and its text.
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


    /**
     * Order lines per product and hour of registration in (desde, hasta], with no status filter,
     * unlike the top-ten report. The hour from extract goes into codProducto, so consumers read
     * that field as the hour, 0 to 23.
     */
    public static void rpt_ProductosVendidosPorHora(Date _desde, Date _hasta, List<Producto> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuilder query = new StringBuilder();
        query.append("select b.nombreproducto, extract(hour from a.fecharegistro), count(a.*) from restaurante_ordenes_productos as a");
        query.append(" inner join productos as b on a.codproducto=b.codproducto");
        query.append(String.format(" where a.fecharegistro > '%s' and a.fecharegistro <= '%s'", sdf.format(_desde), sdf.format(_hasta)));
        query.append(" group by b.nombreproducto, extract(hour from a.fecharegistro) order by b.nombreproducto, extract(hour from a.fecharegistro)");

        ResultSet rst = getResultSet(query.toString());

        try {
            while (rst.next()) {
                Producto p = new Producto();
                p.nombreProducto = rst.getString(1);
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
        ResultSet rst = getResultSet(String.format("select filename, loginregistro, fecharegistro from huespedes_fotos where documento=E'%s' and codestadia=%d order by fecharegistro desc", safeDocumento, _codEstadia));

        try {
            while (rst.next()) {
                Huesped.Foto hf = new Huesped.Foto();
                hf.filename = rst.getString(1);
                // codEstadia is taken from the argument, since the query already filters on it.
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

    /**
     * Outcomes of checkConnection. NOT_CONNECTED is also what checkConnection returns without
     * querying when dbSource is not 1.
     */
    public enum checkResult {
        OK,
        NOT_CONNECTED,
        DB_NOT_FOUND,
        WRONG_FORMAT,
        DB_NEEDS_UPGRADE,
        SYSTEM_NEEDS_UPGRADE
    }

    /**
     * Clears permisos before the query, so an unknown level or a null result set leaves it empty.
     */
    public static void loadUserPermisos(int _codNivel) {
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

    public static boolean getUserByLogin(String _login, Usuario _u) {
        boolean returnValue = false;
        // escape pattern characters so the login matches literally, then escape the E'' string literal
        String safeLogin = _login == null ? null : escapeStringLiteral(_login.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"));
        // Example: login a_b becomes a\_b as a pattern, then a\\_b inside the E'' literal.
        // PostgreSQL reads that back as the pattern a\_b, which matches a_b but not axb, in any
        // letter case. When several logins differ only in case, the first row read wins.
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

    /**
     * Per sale in (desde, hasta]: the subtotal is the sum of price times quantity, followed by the
     * tax and total sums. Sales without product lines drop out of the inner join.
     */
    public static void rpt_ResumenVentas(Date _desde, Date _hasta, List<Venta> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuilder sql = new StringBuilder();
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
                // Read with getDate, unlike the timestamp columns elsewhere, so fechaRegistro
                // holds a java.sql.Date.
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

    /**
     * Tax lines of sales in (desde, hasta], merged by tax code in Java, where indexOf finds an
     * existing entry through Impuesto's equals. Example: two lines of code 5 with totals 1.20 and
     * 0.80 give one entry of 2.00, carrying the first line's abbreviation and rate. Entries
     * already in _array before the call are merged into as well.
     */
    public static void rpt_ResumenVentasImpuestos(Date _desde, Date _hasta, List<Venta.Producto.Impuesto> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuilder sql = new StringBuilder();
        sql.append("select a.codimpuesto, b.siglas, a.tasa, a.total from ventas_productos_impuestos as a inner join impuestos as b on a.codimpuesto=b.codimpuesto");
        sql.append(" inner join ventas as v on a.codventa=v.codventa");
        sql.append(String.format(" where v.fecharegistro > '%s' and v.fecharegistro <= '%s'", sdf.format(_desde), sdf.format(_hasta)));

        ResultSet rst = getResultSet(sql.toString());

        try {
            while (rst.next()) {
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

    /**
     * Line totals per product type over (desde, hasta]. There is no order by, so types come in
     * database order.
     */
    public static void rpt_ResumenVentasTipoProducto(Date _desde, Date _hasta, List<TableItem> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuilder sql = new StringBuilder();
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

    /**
     * This window is [desde, hasta): a payment at _desde counts and one at _hasta does not, the
     * reverse of the sales reports. Amounts stay in their own currency, with the rate beside them.
     */
    public static void rpt_PagosByDateRange(Date _desde, Date _hasta, List<Pago> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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

    /**
     * Expenses in (desde, hasta], with their type, box operation and box name. The inner joins
     * drop expenses whose operation or box row is missing.
     */
    public static void rpt_Egresos(Date _desde, Date _hasta, List<Caja.Egreso> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuilder sql = new StringBuilder();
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

    /**
     * One row per stay and guest. The entry is the earliest and the exit the latest among the
     * stay's segments that entered within [desde, hasta]. Because max skips NULL exits, the exit
     * is null only when every such segment is still open.
     */
    public static void rpt_libroHuespedes(Date _desde, Date _hasta, List<LibroHuesped> _array) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuilder query = new StringBuilder();
        query.append("select a.codestadia, b.nombrehabitacion, min(c.fechaentrada), max(c.fechasalida), d.tipodoc, d.documento, d.nombres, d.apellidos, e.nombrepais, d.ciudad, d.fechanacimiento, d.vehiculo, d.matricula, d.email");
        query.append(" from estadias as a inner join habitaciones as b on a.codhabitacionactual=b.codhabitacion inner join estadias_habitaciones as c on a.codestadia=c.codestadia");
        query.append(" inner join estadias_huespedes as eh on a.codestadia=eh.codestadia inner join huespedes as d on eh.documento=d.documento");
        query.append(" left outer join paises as e on d.codpais=e.codpais");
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

        // A calendar of its own, as this runs on the report's background thread. Any day of March
        // gives desde as March 1 and hasta as April 1. hasta is exclusive.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(_mes);
        calendar.set(Calendar.DATE, 1);
        Date desde = calendar.getTime();
        calendar.add(Calendar.MONTH, 1);
        Date hasta = calendar.getTime();

        StringBuilder query = new StringBuilder();
        // A segment is kept if it starts in the month, ends in it, spans it, or started by desde
        // and is still open. The last test is needed because a NULL fechasalida fails every other
        // comparison.
        query.append("select codestadia, fechaentrada, fechasalida from estadias_habitaciones where ");
        query.append(String.format("(fechaentrada >= '%s' and fechaentrada < '%s') ", sdf.format(desde), sdf.format(hasta)));
        query.append(String.format("or (fechasalida >= '%s' and fechasalida < '%s') ", sdf.format(desde), sdf.format(hasta)));
        query.append(String.format("or (fechaentrada < '%s' and fechasalida >= '%s') ", sdf.format(desde), sdf.format(hasta)));
        query.append(String.format("or (fechaentrada <= '%s' and fechasalida is null)", sdf.format(desde)));

        ResultSet rst = getResultSet(query.toString());

        try {
            while (rst.next()) {
                TableItem ti = new TableItem();
                ti.codigo = rst.getInt(1);
                ti.fechaRegistro = rst.getTimestamp(2);
                ti.fechaEdicion = rst.getTimestamp(3);
                // CustomBoolean1 records whether the segment has an exit. False marks a segment
                // still open, whose fechaEdicion is null.
                ti.CustomBoolean1 = !rst.wasNull();

                _array.add(ti);
            }

            rst.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(data.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Every room by location and name. The estimated exit of its open segment goes into
     * fechaRegistro, and is null when the room has none. A room with two open segments appears
     * twice.
     */
    public static void resumen_Habitaciones(List<Habitacion> _array) {
        StringBuilder sql = new StringBuilder();
        sql.append("select a.codhabitacion, a.nombrehabitacion, a.codubicacion, b.nombreubicacion, c.fechasalidaestimada, a.codstatus from habitaciones as a");
        sql.append(" inner join ubicaciones as b on a.codubicacion=b.codubicacion");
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

    /**
     * Does nothing unless dbSource is 1. deleteRowWithIntID pairs it with commitTransaction or
     * rollbackTransaction.
     */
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

    /**
     * Entry point for every plain query in this class. getStandardTable, loadUserPermisos and
     * getUserByLogin test for the null it returns when dbSource is not 1.
     */
    public static ResultSet getResultSet(String _query) {
        if (dbSource == 1) {
            return datapg.getResultSet(_query);
        }
        return null;
    }

    /**
     * Runs a Transaction that carries bound parameters. The searches use it wherever user text is
     * matched.
     */
    public static ResultSet getResultSetWithTransaction(Transaction _t) {
        if (dbSource == 1) {
            return datapg.getResultSetFromTransaction(_t);
        }
        return null;
    }

    /**
     * Stores the connection settings on datapg; ignored unless dbSource is 1.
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
     * Skips the dbSource check and always asks datapg, so a PostgreSQL connection can be tested
     * whatever the current source.
     */
    public static checkResult checkPostgreSQLConnection(ConnectionString _cs, HotelException _error) {
        return datapg.checkConnection(_cs, _error);
    }


    /**
     * Creates the database through datapg, whatever the value of dbSource.
     */
    public static boolean createPostgreSQLDb(ConnectionString _cs, HotelException _error) {
        return datapg.createDb(_cs, _error);
    }

    /**
     * Prepares a value for an E'' literal by doubling backslashes and then quotes. Example: a'b\c
     * becomes a''b\\c. getUserByLogin's pattern escapes are added before this runs, so their
     * backslashes are doubled too and come back as single backslashes inside the literal.
     */
    private static String escapeStringLiteral(String _value) {
        if (_value == null) return null;
        return _value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Adds a separator only when imagePath does not already end with one. With a separator of /,
     * imagePath /img and a.jpg give /img/a.jpg, and /img/ gives the same result.
     */
    public static String getFilenameInImagePath(String _filename) {
        return String.format("%s%s%s", imagePath, imagePath.endsWith(File.separator) ? "" : File.separator, _filename);
    }
}
