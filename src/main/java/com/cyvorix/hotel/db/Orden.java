/*
 * Order record linking a table, a status and a sale code, with audit fields and the table's
 * display name. The nested Producto is one product line of an order, tied to it through codOrden
 * and carrying its own code, price, status, remarks, audit fields and the product's name and
 * photo. Orders compare by code alone.
 */
package com.cyvorix.hotel.db;

import java.math.BigDecimal;

public class Orden {

    public static class Producto {
        public int                      codOrdenProducto;
        public int                      codOrden;
        public int                      codProducto;
        public int                      codStatus;
        public BigDecimal               precio;
        public String                   obs;
        public String                   loginRegistro;
        public java.util.Date        fechaRegistro;
        public String                   loginEdicion;
        public java.util.Date        fechaEdicion;
        public String                   nombreProducto;
        public String                   foto;
    }


    public int                          codOrden;
    public int                          codMesa;
    public int                          codStatus;
    public int                          codVenta;
    public String                       loginRegistro;
    public java.util.Date            fechaRegistro;
    public String                       loginEdicion;
    public java.util.Date            fechaEdicion;
    public String                       nombreMesa;

    public Orden() {
        
    }

    public Orden(int _codOrden) {
        codOrden = _codOrden;
    }
    
    @Override
    public boolean equals(Object o) {
        if(o == null)
            return false;
        
        // Only codOrden is compared, so an Orden built with Orden(int) from a bare code finds the
        // full record through indexOf or contains.
        return ((Orden)o).codOrden == codOrden;
    }
}
