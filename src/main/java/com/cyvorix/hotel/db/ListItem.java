/*
 * ListItem pairs a numeric code with a display name and a selection flag, and DateItem wraps a
 * single date; both render through toString, so they can be placed straight into list or combo
 * controls.
 */
package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;

import java.util.Date;

public class ListItem {
    public static class DateItem {
        public java.util.Date                    fecha;
        
        public DateItem(Date _fecha) {
            fecha = _fecha;
        }

        @Override
        public String toString() {
            return Util.getSTWeekday(fecha);
        }
        
    }

    public int      codigo;
    public String   nombre;
    public boolean  isSelected              = false;
    
    public ListItem() {
        
    }

    public ListItem(int _codigo, String _nombre) {
        codigo = _codigo;
        nombre = _nombre;
    }

    @Override
    public String toString() {
        return this.nombre;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null)
            return false;

        // Equality looks only at codigo, so indexOf or contains finds an entry by its code even
        // when the names differ.
        return ((ListItem)o).codigo == codigo;
    }
    
    
}
