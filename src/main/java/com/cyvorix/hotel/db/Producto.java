/*
 * Product record with type code, name, reference, barcode, service and restaurant flags, photo,
 * price, minimum stock and audit fields. The last two fields carry the product type's name and a
 * quantity next to the stored values, and the class has no behaviour of its own.
 */
package com.cyvorix.hotel.db;

import java.math.BigDecimal;

public class Producto {
    public int                      codProducto;
    public int                      codTipoProducto;
    public String                   nombreProducto;
    public String                   referencia;
    public String                   codigoBarra;
    public boolean                  servicio;
    public boolean                  restaurante;
    public String                   foto;
    public BigDecimal               precio;
    public int                      stockMinimo;
    public String                   loginRegistro;
    public java.util.Date        fechaRegistro;
    public String                   loginEdicion;
    public java.util.Date        fechaEdicion;

    public String                   nombreTipoProducto;
    public int                      cantidad;
}
