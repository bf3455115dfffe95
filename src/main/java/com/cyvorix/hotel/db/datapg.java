/*
 * Runs JDBC work against a PostgreSQL server for the hotel data layer. createDb and
 * checkConnection(ConnectionString, HotelException) take a connection string as an argument, open
 * their own short-lived connections and report driver failures through the error object's
 * description. The other methods share one static connection cn, which checkConnection() opens
 * lazily from the static cs field. executeSQL, executeFunction and the transaction methods use cn
 * as it stands, so it must already be open. Parameters are bound by position from a Transaction's
 * parameter list, and startTransaction must come before commitTransaction or rollbackTransaction,
 * which both restore auto-commit.
 */
package com.cyvorix.hotel.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.util.PSQLException;

public class datapg {
    /**
     * Settings for the shared connection; openConnection reads the username, password and
     * toString() URL from it, so it must be assigned before the first checkConnection().
     */
    public static ConnectionString cs = null;
    /**
     * Shared connection; null means it has not been opened yet or closeConnection released it, and
     * checkConnection() then opens a new one.
     */
    private static Connection cn = null;
    
    /**
     * Connects to the maintenance database named postgres, because the target does not exist yet,
     * and then issues CREATE DATABASE. Returns true only when the statement ran; a failed connect
     * or statement leaves false and copies the driver message into _error.errorDescription.
     */
    public static boolean createDb(ConnectionString _cs, HotelException _error){
        boolean returnValue = false;
        // Local connection that shadows the static field, so creating a database never touches the
        // shared connection.
        Connection cn = null;
        
        try {
            cn = DriverManager.getConnection(_cs.toStringWithCustomDatabase("postgres"), 
                _cs.username, _cs.password );
        }
        catch (PSQLException ex){
            _error.errorDescription = ex.getLocalizedMessage();
        }
        catch (SQLException ex) {
            _error.errorDescription = ex.getLocalizedMessage();
        }
        
        // Skipped when the connect failed; _error then already holds the connect message.
        if (cn != null){
            StringBuilder sql = new StringBuilder();
            // For database Hotel and user hotel_user this builds CREATE DATABASE hotel WITH OWNER
            // = hotel_user ENCODING = 'UTF8' TABLESPACE = pg_default CONNECTION LIMIT = -1; where
            // -1 means no connection limit.
            sql.append(String.format("CREATE DATABASE %s", _cs.database.toLowerCase()));
            sql.append(String.format(" WITH OWNER = %s ENCODING = 'UTF8'", _cs.username));
            sql.append(" TABLESPACE = pg_default CONNECTION LIMIT = -1;");
            
            try {
                Statement st = cn.createStatement();
                st.execute(sql.toString());
                st.close();
                cn.close();
                returnValue = true;
            }
            catch (SQLException ex){
                _error.errorDescription = ex.getLocalizedMessage();
            }        
        }
        
        return returnValue;
    }
    
    /**
     * Classifies a connection string in three steps: connect to the postgres database, look up the
     * target name in pg_database, then connect to the target and compare its stored dbversion with
     * data.dbVersion. A failed connect returns NOT_CONNECTED and a missing name returns
     * DB_NOT_FOUND, with the driver message left in _error.
     */
    public static data.checkResult checkConnection(ConnectionString _cs, HotelException _error){
        data.checkResult result = data.checkResult.NOT_CONNECTED;
        Connection conn = null;

        try {
            Properties props = new Properties();
            props.setProperty("user", _cs.username);
            props.setProperty("password", _cs.password);
            // loginTimeout is in seconds and limits how long the connect attempt may wait.
            props.setProperty("loginTimeout", "30");
            conn = DriverManager.getConnection(_cs.toStringWithCustomDatabase("postgres"), props);
        }
        catch (PSQLException ex){
            _error.errorDescription = ex.getLocalizedMessage();
        }
        catch (SQLException ex) {
            _error.errorDescription = ex.getLocalizedMessage();
        }
        
        if (conn == null) return result;
        
        boolean checkVersion = false;
        try{
            PreparedStatement st = conn.prepareStatement(
                    "select * from pg_database where datname = ?");
            st.setString(1, _cs.database);
            ResultSet rs = st.executeQuery();
            // True when at least one pg_database row carries the target name.
            checkVersion = rs.next();
            rs.close();
            st.close();
            conn.close();
            
        } catch (PSQLException ex){
            _error.errorDescription = ex.getLocalizedMessage();
        } catch (SQLException ex){
            _error.errorDescription = ex.getLocalizedMessage();
        }
        
        // A failed lookup query also leaves checkVersion false, so it reports DB_NOT_FOUND as
        // well.
        if (!checkVersion) return data.checkResult.DB_NOT_FOUND;
        
        // The first connection is closed; a failed second one leaves conn null.
        conn = null;
        try {
            // toString() names the target database itself, unlike the postgres URL used above.
            conn = DriverManager.getConnection(_cs.toString(), _cs.username, _cs.password);
        }
        catch (PSQLException ex){
            _error.errorDescription = ex.getLocalizedMessage();
        }
        catch (SQLException ex) {
            _error.errorDescription = ex.getLocalizedMessage();
        }
        
        if (conn == null) return result;
        
        // Stays 1 when valores has no dbversion row, so a missing row counts as schema version 1.
        int version = 1;
        try{
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("select integervalue from valores where item = 'dbversion'");
            if (rs.next()) version = rs.getInt(1); 
            rs.close();
            // Compare the stored schema version with the one this build expects
            if (version != data.dbVersion){
                // With data.dbVersion 5, a stored 3 gives DB_NEEDS_UPGRADE and a stored 6 gives
                // SYSTEM_NEEDS_UPGRADE.
                if (version < data.dbVersion){
                    result = data.checkResult.DB_NEEDS_UPGRADE;
                } else {
                    result = data.checkResult.SYSTEM_NEEDS_UPGRADE;
                }
            } else {
                result = data.checkResult.OK;
            }
            conn.close();
        } catch(SQLException ex){
            // An SQL error here, for example when the valores table is absent, means the database
            // is reachable but not in the expected format.
            result = data.checkResult.WRONG_FORMAT;
            _error.errorDescription = ex.getLocalizedMessage();
        }
        
        return result;
    }
    
    /**
     * Opens the shared connection only when cn is null; a non-null cn returns true without testing
     * whether it is still usable.
     */
    public static boolean checkConnection(){
        if (cn == null){ 
            return openConnection();
        }
        return true;
    }
    
    /**
     * Opens cn from the static cs; socketTimeout, in seconds, limits how long a read on the socket
     * may block. Any SQLException yields false and leaves cn unchanged.
     */
    private static boolean openConnection(){
        try {
            Properties props = new Properties();
            props.setProperty("user", cs.username);
            props.setProperty("password", cs.password);
            props.setProperty("loginTimeout", "30");
            props.setProperty("socketTimeout", "45");
            cn = DriverManager.getConnection(cs.toString(), props);  
            return true;
        }
        catch (PSQLException ex){}
        catch (SQLException ex) {}
        return false;
    }
    
    /**
     * cn is reset only after a successful close, so after a failed close the next
     * checkConnection() keeps the old reference.
     */
    public static void closeConnection(){
        if (cn == null) return;
        
        try {
            cn.close();
            cn = null;
        } catch (SQLException ex) {
            Logger.getLogger(datapg.class.getName()).log(Level.SEVERE, null, ex);
        }        
    }
    
    /**
     * Runs a plain query on the shared connection, opening it first if needed. Returns null when
     * no connection can be opened or the query fails. The Statement stays open because closing it
     * would also close the returned ResultSet.
     */
    public static ResultSet getResultSet(String _query){
        if (!checkConnection()) return null;
        ResultSet rs = null;
        
        try {
            Statement st = cn.createStatement();
            rs = st.executeQuery(_query);

        } catch (SQLException ex) {
            Logger.getLogger(datapg.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return rs;
    }

    /**
     * Passes _t.functionName to prepareCall as the full statement text, with no parameters bound.
     * On failure the message goes to _t.lastError and false is returned.
     */
    public static boolean executeSQL(Transaction _t) {
        boolean returnValue = false;
        try {
            CallableStatement cst = cn.prepareCall(_t.functionName);
            cst.execute();
            cst.close();
            returnValue = true;
        } catch (SQLException ex){
            _t.lastError = ex.getLocalizedMessage();
        }
        return returnValue;
    }

    /**
     * Builds a JDBC call escape with one placeholder per parameter and binds each parameter by its
     * position in _t.parameters. After it runs, an integer OUT value is read from
     * _t.outParameterIndex into _t.returnedValue when _t.returnsValue is set.
     */
    public static boolean executeFunction(Transaction _t) {
        boolean returnValue = false;

        StringBuilder sql = new StringBuilder();
        // With functionName save_room and three parameters the text becomes { call save_room(?, ?,
        // ?) }.
        sql.append(String.format("{ call %s", _t.functionName));
        sql.append("(");
        for (int i = 0; i < _t.parameters.size() ; i++) {
            if (i > 0) sql.append(", ");
            sql.append("?");
        }
        sql.append(") }");

        try {
            CallableStatement cst = cn.prepareCall(sql.toString());
            // JDBC indexes start at 1, hence i + 1 for list position i.
            for (int i = 0; i < _t.parameters.size() ; i++){
                Transaction.Parameter p = _t.parameters.get(i);
                switch(p.parameterType){
                    case INT:
                        // The OUT registration uses _t.outParameterIndex, while the input value
                        // below is still bound at i + 1.
                        if (p.InOut){
                            cst.registerOutParameter(_t.outParameterIndex, Types.INTEGER);
                        }
                        // Only INT parameters honour isNull; the other types bind their stored
                        // value.
                        if (p.isNull){
                            cst.setNull(i + 1, Types.INTEGER);
                        }else{
                            cst.setInt(i + 1, p.intValue);
                        }
                        break;
                    case NUMERIC:
                        cst.setBigDecimal(i + 1, p.numericValue);
                        break;
                    case VARCHAR:
                        cst.setString(i + 1, p.stringValue);
                        break;
                    case TIMESTAMP:
                        // A null dateValue is bound as SQL NULL.
                        if (p.dateValue == null){
                            cst.setTimestamp(i + 1, null);
                        }else {
                            cst.setTimestamp(i + 1, new java.sql.Timestamp(p.dateValue.getTime()));
                        }
                        break;
                    case TIME:
                        cst.setTime(i + 1, new Time(p.timeValue.getTime()));
                        break;
                    case BOOLEAN:
                        cst.setBoolean(i + 1, p.booleanValue);
                        break;
                }
            }
            cst.execute();

            if (_t.returnsValue){
                // Read after execute, since OUT values are only available once the call has run.
                _t.returnedValue = cst.getInt(_t.outParameterIndex);
            }
            cst.close();

            returnValue = true;
        } catch (SQLException ex){
            _t.lastError = ex.getLocalizedMessage();
        }

        return returnValue;
    }
    
    /**
     * Turns auto-commit off on the shared connection, so the calls that follow form one
     * transaction until commitTransaction or rollbackTransaction.
     */
    static void startTransaction() {
        try {
            cn.setAutoCommit(false);
        } catch (SQLException ex) {
            Logger.getLogger(datapg.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Undoes the work done since startTransaction; the finally block restores auto-commit even
     * when the rollback fails, so later calls commit on their own again.
     */
    static void rollbackTransaction() {
        try {
            cn.rollback();
        } catch (SQLException ex) {
            Logger.getLogger(datapg.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                cn.setAutoCommit(true);
            } catch (SQLException ex) {
                Logger.getLogger(datapg.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Commits the open transaction and restores auto-commit in finally, whether or not the commit
     * succeeded.
     */
    static void commitTransaction() {
        try {
            cn.commit();
        } catch (SQLException ex) {
            Logger.getLogger(datapg.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                cn.setAutoCommit(true);
            } catch (SQLException ex) {
                Logger.getLogger(datapg.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns the rows of a call: functionName is the complete statement text with its own
     * placeholders, and parameters are bound by position without OUT or null handling. Returns
     * null when no connection can be opened or the call fails; the statement stays open because
     * closing it would close the returned ResultSet.
     */
    static ResultSet getResultSetFromTransaction(Transaction _t) {
        if (!checkConnection()) return null;
        ResultSet rs = null;

        try {
            PreparedStatement cst = cn.prepareCall(_t.functionName);
            for (int i = 0; i < _t.parameters.size() ; i++) {
                Transaction.Parameter p = _t.parameters.get(i);
                switch (p.parameterType) {
                    case INT:
                        cst.setInt(i + 1, p.intValue);
                        break;
                    case NUMERIC:
                        cst.setBigDecimal(i + 1, p.numericValue);
                        break;
                    case VARCHAR:
                        cst.setString(i + 1, p.stringValue);
                        break;
                    case TIMESTAMP:
                        cst.setTimestamp(i + 1, new java.sql.Timestamp(p.dateValue.getTime()));
                        break;
                    case TIME:
                        cst.setTime(i + 1, new Time(p.timeValue.getTime()));
                        break;
                    case BOOLEAN:
                        cst.setBoolean(i + 1, p.booleanValue);
                        break;
                }
            }

            rs = cst.executeQuery();
        } catch (SQLException ex) {
            Logger.getLogger(datapg.class.getName()).log(Level.SEVERE, null, ex);
        }
        return rs;
    }
}
