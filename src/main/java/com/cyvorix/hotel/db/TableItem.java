/*
 * Generic row for simple code and name tables, with audit fields and spare string, integer,
 * decimal and boolean slots that callers fill as needed. toString returns the name for list
 * display, and equality is by codigo only.
 */
package com.cyvorix.hotel.db;

import java.math.BigDecimal;

public class TableItem {

    public int      codigo;
    public String   nombre;
    public String   loginRegistro;
    public java.util.Date        fechaRegistro;
    public String   loginEdicion;
    public java.util.Date        fechaEdicion;

    public String   CustomString1;
    public String   CustomString2;
    public String   CustomString3;
    public String   CustomString4;

    public int      CustomInt1;

    public BigDecimal   CustomDecimal1;

    public boolean  CustomBoolean1;
    
    public TableItem() {
        
    }
    
    public TableItem(int _codigo) {
        codigo = _codigo;
    }

    /**
     * Fills the code, name and audit fields; the Custom slots stay at null, 0 or false until set.
     */
    public TableItem(int _codigo, String _nombre, String _loginRegistro, java.util.Date _fechaRegistro, String _loginEdicion, java.util.Date _fechaEdicion) {
        codigo = _codigo;
        nombre = _nombre;
        loginRegistro = _loginRegistro;
        fechaRegistro = _fechaRegistro;
        loginEdicion = _loginEdicion;
        fechaEdicion = _fechaEdicion;
    }

    @Override
    public String toString() {
        return this.nombre;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null)
            return false;

        return ((TableItem)o).codigo == codigo;
    }
}
