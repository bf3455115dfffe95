/*
 * Sale record with its products and their taxes. Per product, refreshImpuestos fetches the tax
 * rates and computes each tax and their sum, and refreshTotal adds that sum to price times
 * quantity. calcularTotales then adds all products into the sale's subtotal and total and merges
 * their taxes by code into a caller list. Each step reads values the previous one sets, so they
 * must run in that order.
 */
package com.cyvorix.hotel.db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;

public class Venta {

    public static class Producto {
        /**
         * Tax line of a product; equality by codImpuesto only, which lets calcularTotales find an
         * existing tax with indexOf.
         */
        public static class Impuesto {
            public Impuesto() {
            }

            public Impuesto(int _codImpuesto) {
                codImpuesto = _codImpuesto;
            }

            public int                      codVenta;
            public int                      codProducto;
            public int                      codImpuesto;
            public BigDecimal               tasa;
            public BigDecimal               total;
            public String                   siglas;

            @Override
            public boolean equals(Object o) {
                if(o == null)
                    return false;

                return ((Impuesto)o).codImpuesto == codImpuesto;
            }
        }


        /**
         * Price and quantity start at zero; totalImpuestos and total stay null until
         * refreshImpuestos and refreshTotal run.
         */
        public Producto() {
            cantidad = 0;
            precio = BigDecimal.ZERO;
        }

        public Producto(int _codProducto) {
            codProducto = _codProducto;
            cantidad = 0;
            precio = BigDecimal.ZERO;
        }

        public int                      codVenta;
        public int                      codProducto;
        public BigDecimal               precio;
        public int                      cantidad;
        public BigDecimal               totalImpuestos;
        public BigDecimal               total;
        public String                   nombreProducto;
        public String                   foto;
        public List<Impuesto>           impuestos = new ArrayList<>();

        @Override
        public boolean equals(Object o) {
            if(o == null)
                return false;

            return ((Producto)o).codProducto == codProducto;
        }

        public void refreshImpuestos() {
            // Rebuilds from scratch, so repeated calls do not double the taxes; the rates are read
            // from the list that data.getProductoImpuestos fills for codProducto.
            impuestos.clear();
            totalImpuestos = BigDecimal.ZERO;

            List<Impuesto> array = new ArrayList<>();
            data.getProductoImpuestos(codProducto, array);
            for(int i = 0; i < array.size(); i++) {
                Impuesto imp = array.get(i);
                // Tax is price times quantity times rate over 100: price 10.00, quantity 3, rate
                // 12 gives 30.00 times 0.12 = 3.6000. Dividing by 100 always terminates, so no
                // rounding mode is needed.
                imp.total = precio.multiply(new BigDecimal(cantidad)).multiply(imp.tasa.divide(new BigDecimal(100)));
                impuestos.add(imp);
                totalImpuestos = totalImpuestos.add(imp.total);
            }
        }

        public void refreshTotal() {
            // Reads totalImpuestos, so refreshImpuestos must run first; with the numbers above,
            // 30.00 + 3.6000 = 33.6000.
            total = precio.multiply(new BigDecimal(cantidad)).add(totalImpuestos);
        }
    }

    // Suma subtotal y total de los productos y acumula los impuestos por codigo en _results
    public void calcularTotales(ObservableList<Producto> _productos, List<Producto.Impuesto> _results) {
        // _results is not cleared here, so any entries already in it are merged into rather than
        // replaced.
        subtotal = BigDecimal.ZERO;
        total = BigDecimal.ZERO;
        for(int i = 0; i < _productos.size(); i++) {
            Producto vp = _productos.get(i);
            subtotal = subtotal.add(vp.precio.multiply(new BigDecimal(vp.cantidad)));
            // Uses each product's stored total, so refreshTotal must have run for every product.
            total = total.add(vp.total);
            for(int j = 0; j < vp.impuestos.size(); j++) {
                Producto.Impuesto vpi = vp.impuestos.get(j);
                int impIndex = _results.indexOf(vpi);
                Producto.Impuesto imp;
                // A new tax code gets a copy, so adding to it later never alters the product's own
                // Impuesto. A known code is added to, removed and re-added, so the list ends
                // ordered by last update: taxes 3.60 and 1.20 with the same code become one 4.80
                // entry.
                if(impIndex == -1) {
                    imp = new Producto.Impuesto();
                    imp.codImpuesto = vpi.codImpuesto;
                    imp.siglas = vpi.siglas;
                    imp.tasa = vpi.tasa;
                    imp.total = vpi.total;
                }
                else {
                    imp = _results.get(impIndex);
                    imp.total = imp.total.add(vpi.total);
                    _results.remove(impIndex);
                }

                _results.add(imp);
            }
        }
    }

    public int                      codVenta;
    public int                      codEstadia;
    public String                   documento;
    public boolean                  facturada;
    public int                      codFactura;
    public String                   loginRegistro;
    public java.util.Date        fechaRegistro;
    public String                   nombres;
    public String                   apellidos;
    public boolean                  isSelected = false;
    public BigDecimal               subtotal = null;
    public BigDecimal               total = null;
    public BigDecimal               totalImpuestos = null;

}
