/*
 * Collects a named database function and its arguments: each add method wraps a value in a typed
 * Parameter and appends it, so list order follows call order. Only addInteger can mark an output
 * parameter, which sets returnsValue and outParameterIndex. prepareFunction resets the object for
 * another call.
 */
package com.cyvorix.hotel.db;

import java.math.BigDecimal;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

public class Transaction {

    /**
     * Tells which value field of a Parameter holds the argument: INT uses intValue, NUMERIC
     * numericValue, VARCHAR stringValue, TIMESTAMP dateValue, TIME timeValue and BOOLEAN
     * booleanValue.
     */
    public enum PType
    {
        INT,
        NUMERIC,
        VARCHAR,
        TIMESTAMP,
        TIME,
        BOOLEAN
    }
    
    /**
     * Inner, non-static class, so each Parameter needs an enclosing Transaction; the add methods
     * create them.
     */
    public class Parameter {
        public Parameter(String _name, PType _type, boolean _inout) {
            parameterName = _name;
            parameterType = _type;
            InOut = _inout;
        }
        
        public String       parameterName;
        public PType        parameterType;
        public int          intValue;
        public BigDecimal   numericValue;
        public String       stringValue;
        public java.util.Date dateValue;
        public Time         timeValue;
        public boolean      booleanValue;
        
        public boolean      InOut;
        /**
         * Set only by addNullInteger, which leaves intValue at 0 alongside this flag.
         */
        public boolean      isNull = false;
    }
    
    public Transaction(String _functionName) {
        
        functionName = _functionName;
    }
    
    /**
     * Resets only the name, returnsValue and the list; outParameterIndex, lastError and
     * returnedValue keep their previous values.
     */
    public void prepareFunction(String _functionName) {
        functionName = _functionName;
        returnsValue = false;
        parameters.clear();
    }
    
    
    public void addInteger(String _name, int _value, boolean _out) {
        Parameter prn = new Parameter(_name, PType.INT, _out);
        prn.intValue = _value;
        parameters.add(prn);
        
        if(_out)
        {
            returnsValue = true;
            // Size is read after the add, so this is a one-based position: with two parameters
            // already present it becomes 3. A later output parameter overwrites it.
            outParameterIndex = parameters.size();
        }
    }
    
    public void addNullInteger(String _name) {
        Parameter prn = new Parameter(_name, PType.INT, false);
        prn.isNull = true;
        parameters.add(prn);
    }
    
    public void replaceInteger(int _index, int _value) {
        // Takes a zero-based list index, unlike outParameterIndex, and changes only intValue,
        // leaving the type and isNull untouched.
        Parameter prn = parameters.get(_index);
        prn.intValue = _value;
    }
    
    public void addNumeric(String _name, BigDecimal _value) {
        Parameter prn = new Parameter(_name, PType.NUMERIC, false);
        prn.numericValue = _value;
        parameters.add(prn);
    }
    
    public void addVarchar(String _name, String _value) {
        Parameter prn = new Parameter(_name, PType.VARCHAR, false);
        prn.stringValue = _value;
        parameters.add(prn);
    }
    
    public void replaceVarchar(int _index, String _value) {
        Parameter prn = parameters.get(_index);
        prn.stringValue = _value;
    }
    
    public void addBoolean(String _name, boolean _value) {
        Parameter prn = new Parameter(_name, PType.BOOLEAN, false);
        prn.booleanValue = _value;
        parameters.add(prn);
    }
    
    public void addTimestamp(String _name, java.util.Date _value) {
        Parameter prn = new Parameter(_name, PType.TIMESTAMP, false);
        prn.dateValue = _value;
        parameters.add(prn);
    }
    
    public void addTime(String _name, Time _value) {
        Parameter prn = new Parameter(_name, PType.TIME, false);
        prn.timeValue = _value;
        parameters.add(prn);
    }
    
    public String                   functionName;      
    public int                      outParameterIndex;
    public List<Parameter>          parameters = new ArrayList<>();
    public boolean                  returnsValue = false;
    public String                   lastError = null;
    public int                      returnedValue;
}
