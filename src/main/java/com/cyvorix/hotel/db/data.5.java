package com.cyvorix.hotel.db;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;

/**
 * Static query helpers that append rows to a list owned by the caller. No method clears the list,
 * so calling one twice on the same list adds the rows again. If an SQLException occurs, it is
 * logged and the rows added before it stay in the list.
 */
public class data {
    
    public static String documento;
    
    
    //Obtener las ventas de un cliente
    public static void getClienteVentas(int _codCliente, ObservableList<Venta> _array, boolean _mostrarNoFacturadas){
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codventa, a.facturada, a.codfactura, a.documento, b.apellidos, b.nombres, a.loginregistro, a.fecharegistro from ventas as a");
        sql.append(" inner join estadias as e on a.codestadia=e.codestadia");
        sql.append(" left outer join huespedes as b on a.documento=b.documento");
        // Nombres and apellidos come from a left join, so a sale whose document matches no guest
        // keeps them null.
        sql.append(String.format(" where e.codcliente=%d",_codCliente));
        // When true, only sales not yet invoiced are listed.
        if(_mostrarNoFacturadas){
            sql.append(" and a.facturada=false");
        }
        sql.append(" order by a.codventa");
        getVentasFromQuery(sql.toString(),_array);
    }
    
    /**
     * Expects the eight columns in the order used by getClienteVentas: code, facturada, invoice,
     * document, surnames, names, login, date.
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
            // Closing the statement also closes this result set under JDBC.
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
        // -1 makes the first row open a new product, unless that row's product code is -1.
        int codProducto=-1;
        Venta.Producto vp=null;
        ResultSet rst=getResultSet(sql.toString());
        try {
            while(rst.next()){
                // The query returns one row per product and tax pair. A new Producto starts only
                // when the product code changes from the previous row, so rows of the same product
                // must arrive next to each other. Otherwise the product is added to the list a
                // second time.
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
                // A product with no tax gets a single row from the left join, with a null
                // codimpuesto. getInt turns that null into 0, and wasNull tells it apart from a
                // real tax code. Such a product keeps an empty impuestos list.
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
     * Totals per product type for every sale of the estadia. Each type comes back as a Producto
     * whose nombreProducto holds the type name and total holds its sum.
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
     * Same totals as getEstadiaResumenVentas, but counting only sales already invoiced.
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
     * Reads exactly two columns, name and total. All other Producto fields stay at their defaults.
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
    
    
    public static BigDecimal getFacturaTotal(int _codFactura){
        BigDecimal total=BigDecimal.ZERO;
        // An aggregate without group by always yields one row. With no matching sales the sum is
        // SQL null, so this returns null, not ZERO. ZERO is kept only when no row is read.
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
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codfactura, a.codcliente, a.codestadia, a.documento, a.diascredito, a.fechavencimiento, a.status, a.obs, a.obsanulada, a.loginregistro, a.fecharegistro, a.loginedicion, a.fechaedicion,");
        // The sales tables are left-joined, so an invoice without sales still appears, and its
        // sum(e.total) is null.
        sql.append(" b.nombrecliente, c.nombres, c.apellidos, sum(e.total) from facturas as a inner join clientes as b on a.codcliente=b.codcliente");
        sql.append(" left outer join huespedes as c on a.documento=c.documento");
        sql.append(" left outer join ventas as d on a.codfactura=d.codfactura");
        sql.append(" left outer join ventas_productos as e on d.codventa=e.codventa");
        // 0 means no filter. With both codes at 0, every invoice is returned. The estadia filter
        // uses "where" or "and" depending on whether the client filter already opened the clause.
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
        sql.append("select a.codfactura, a.codcliente, a.codestadia, a.documento, a.diascredito, a.fechavencimiento, a.status, a.obs, a.obsanulada, a.loginregistro, a.fecharegistro, a.loginedicion, a.fechaedicion,");
        sql.append(" b.nombrecliente, c.nombres, c.apellidos, sum(e.total) from facturas as a inner join clientes as b on a.codcliente=b.codcliente");
        sql.append(" left outer join huespedes as c on a.documento=c.documento");
        sql.append(" left outer join ventas as d on a.codfactura=d.codfactura");
        sql.append(" left outer join ventas_productos as e on d.codventa=e.codventa");
        sql.append(String.format(" where a.codfactura=%d",_codFactura));
        sql.append(" group by a.codfactura, b.nombrecliente, c.nombres, c.apellidos  order by a.codfactura");
        ResultSet rst=getResultSet(sql.toString());
        try {
            // The query groups by codfactura, so at most one row is expected.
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
        int codProducto=-1;
        int codVenta=-1;
        Venta.Producto vp=null;
        ResultSet rst=getResultSet(sql.toString());
        try {
            while(rst.next()){
                // The key is the pair of sale and product, because one invoice can hold several
                // sales that repeat the same product. Comparing the product alone would merge
                // those lines whenever the rows of two sales meet.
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
        // True when at least one payment row exists for the estadia.
        return doesRecordExist(String.format("select 1 from clientes_pagos where codestadia=%d",_codEstadia));
    }
    
    //Revisar si el cliente posee facturas asociadas a la estadia
    public static boolean hasEstadiaFacturas(int _codEstadia){
        // True when at least one invoice row exists for the estadia.
        return doesRecordExist(String.format("select 1 from facturas where codestadia=%d",_codEstadia));
    }
    
    
    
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
        // -1 means no limit. The limit counts joined rows before the duplicate check below, so
        // fewer estadias than _limit may be added.
        if(_limit!=-1){
            sql.append(String.format(" limit %d",_limit));
        }
        Transaction t=new Transaction(sql.toString());
        // The document is bound as a parameter rather than formatted into the text like the
        // integer codes.
        t.addVarchar("_documento",_documento);
        ResultSet rst=getResultSetWithTransaction(t);
        try {
            while(rst.next()){
                Estadia e=new Estadia();
                // Only codEstadia is set before the check. An estadia is skipped when contains
                // reports the list already holds it, and that includes entries the caller put
                // there before the call.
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
    
    public static BigDecimal getCajaOperacionTotalIngresos(int _codOperacion){
        // Each amount is multiplied by its exchange rate before summing. Example: 10 at rate 36.5
        // adds 365.
        return getBigDecimalField(String.format("select sum(monto * tasacambio) from cajas_ingresos where codoperacion=%d",_codOperacion));
    }
    
    public static BigDecimal getCajaOperacionTotalEgresos(int _codOperacion){
        // Egresos are summed as stored, with no exchange rate.
        return getBigDecimalField(String.format("select sum(monto) from cajas_egresos where codoperacion=%d",_codOperacion));
    }
    
    public static void getCajaIngresos(int _codOperacion, ObservableList<Caja.Ingreso> _array){
        StringBuilder sql=new StringBuilder();
        sql.append("select a.codingreso, a.codoperacion, a.origenpago, a.codpagocliente, a.monto, a.codmoneda, b.nombremoneda, b.siglas, a.tasacambio, a.obs, a.referencia, a.loginregistro, a.fecharegistro, a.procesado,");
        sql.append(" c.codreservacion, c.codestadia, c.tipopago, c.obs, c.referencia from cajas_ingresos as a");
        sql.append(" inner join monedas as b on a.codmoneda=b.codmoneda");
        sql.append(" left outer join clientes_pagos as c on a.codpagocliente=c.codpagocliente");
        // Ingresos are listed in the order they were recorded.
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
               // origenPago 1 links the payment to a reservation and 2 to an estadia. Only the
               // matching code is copied and the other is set to 0. For any other origin both
               // codes keep whatever the new Pago starts with.
               if(i.origenPago==1 || i.origenPago==2){
                   i.pagoCliente.codReservacion=i.origenPago==1 ? rst.getInt(15) : 0;
                   i.pagoCliente.codEstadia=i.origenPago==2 ? rst.getInt(16) : 0;
                   i.pagoCliente.tipoPago=rst.getInt(17);
                   i.pagoCliente.obs=rst.getString(18);
                   i.pagoCliente.referencia=rst.getString(19);
               }else{
                   // The payment columns come from a left join. When no client payment matches,
                   // getInt gives 0 and the strings are null.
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
    
    public static boolean isCajaIngresoProcesado(int _codIngreso){
        // True only when the ingreso exists and is marked processed. A missing code also gives
        // false.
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
    
    public static boolean isCajaEgresoProcesado(int _codEgreso){
        // True only when the egreso exists and is marked processed. A missing code also gives
        // false.
        return doesRecordExist(String.format("select 1 from cajas_egresos where codegreso=%d and procesado=true",_codEgreso));
    }
    
    public static void getCajaOperaciones(int _codCaja, ObservableList<Caja.Operacion> _array){
        // Newest operation first, by descending code.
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
    
   
}
