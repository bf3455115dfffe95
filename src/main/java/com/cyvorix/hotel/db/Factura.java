/*
 * An invoice record whose calcularTotales sums sale products into subtotal (price times quantity)
 * and total (each product's own total). It also merges the products' taxes into a caller-supplied
 * list with one entry per tax.
 */
package com.cyvorix.hotel.db;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javafx.collections.ObservableList;

public class Factura {
  public int codFactura;
  public int codCliente;
  public int codEstadia;
  public String documento;
  public int diasCredito = 0;
  public Date fechaVencimiento;
  public int status; /* 0: pendiente   1: cobrada   2:anulada */
  public String obs;
  public String obsAnulada;
  public String loginRegistro;
  public Date fechaRegistro;
  public String loginEdicion;
  public Date fechaEdicion;
  
  public String nombreCliente;
  public String nombres;
  public String apellidos;
  public BigDecimal totalFactura;
  
  public BigDecimal subtotal = null; //not saved info
  public BigDecimal total = null; //not saved info
  
  public void calcularTotales(ObservableList<Venta.Producto> _productos, List<Venta.Producto.Impuesto> _results) {

    // Both totals restart at zero on each call, but _results is not cleared, so tax totals add
    // onto any entries it already holds.
    subtotal = BigDecimal.ZERO;
    total = BigDecimal.ZERO;
    
    for(int i = 0; i < _productos.size(); i++) {
      Venta.Producto vp = _productos.get(i);
      
      subtotal = subtotal.add(vp.precio.multiply(new BigDecimal(vp.cantidad)));
      total = total.add(vp.total);
      
      for(int j = 0; j < vp.impuestos.size(); j++) {
        
        Venta.Producto.Impuesto vpi = vp.impuestos.get(j);
        // Matching relies on Impuesto.equals through indexOf; a new tax is added as a copy, so
        // later sums never change the product's own Impuesto.
        int impIndex = _results.indexOf(vpi);
        Venta.Producto.Impuesto imp;
        
        if(impIndex == -1) {
          imp = new Venta.Producto.Impuesto();
          imp.codImpuesto = vpi.codImpuesto;
          imp.siglas = vpi.siglas;
          imp.tasa = vpi.tasa;
          imp.total = vpi.total;
        } else {
          imp = _results.get(impIndex);
          imp.total = imp.total.add(vpi.total);
          // A matched entry is removed and added again, so it moves to the end; for example, tax A
          // with 3 and then A with 1 yields one A with total 4.
          _results.remove(impIndex);
        }
        
        _results.add(imp);
        
        
      }
      
    }
  }
  
}
