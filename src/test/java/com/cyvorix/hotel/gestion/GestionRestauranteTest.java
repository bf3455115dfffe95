/*
 * Drives the Gestión and Restaurante screens through the menu after seeding each test's own
 * client, product, table, invoice or order with SQL on TEST_DB, then checks both the database and
 * the nodes on screen. Each test takes a suffix from unique(), so its rows carry names such as
 * "ZCli " + u or "Q" + u that are not shared with other tests. The static helpers cliente,
 * producto, mesa, factura and orden insert those rows and return their codes for later queries. On
 * the UI side, cell scrolls a ListView to the item that shows a text and returns its cell, using
 * shows to match that text against the item's public fields or its toString.
 */
package com.cyvorix.hotel.gestion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvorix.hotel.DbTestBase;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.NumericTextField;
import com.cyvorix.hotel.db.Cliente;
import com.cyvorix.hotel.db.Factura;
import com.cyvorix.hotel.operaciones.EstadiaFacturasController;
import com.cyvorix.hotel.operaciones.EstadiaVentasController;
import com.cyvorix.hotel.operaciones.PagosController;
import com.cyvorix.hotel.restaurante.CocinaOrdenItemController;

import java.lang.reflect.Field;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.Test;
import org.testfx.matcher.control.LabeledMatchers;

/**
 * Gestión (701-704) and Restaurante (801-804), run through the menu as a user does, on catalogue
 * rows put in with SQL.
 */
public class GestionRestauranteTest extends DbTestBase {

    @Test
    public void resumenOpensAClientsMovementsAndBalance() throws Exception {
        // The suffix keeps this test's client, product and note names apart from rows left by
        // other tests in the shared database.
        String u = unique();
        String c = cliente(u);
        producto(u);
        // Status 1 invoice with one sale line of 500, which becomes the first movement listed
        // below.
        int factura = factura(c, 1, 500);
        // The invoice's debit movement and the client's balance are written by hand. With no
        // earlier movements, coalesce(max,0)+1 gives code 1.
        execute(TEST_DB, "insert into clientes_movimientos (codmovimiento, codcliente, codfactura, debe, haber, loginregistro)"
                + " select coalesce(max(codmovimiento),0)+1, " + c + ", " + factura + ", 500, 0, 'TEST' from clientes_movimientos;"
                + " update clientes set saldo=500 where codcliente=" + c);
        // A credit note of 120 through the stored procedure, so the expected balance is 500 - 120
        // = 380.
        execute(TEST_DB, "select sp_insertnotacredito_cliente(" + c + ", 120, '', '', 'TEST')");
        login("ADMIN", "admin");
        openMenu(false, "mnu_gestion", "lbl_resumen");
        PieChart chart = node("#saldoChart");
        // Each pie slice is named with the client name and the balance joined by "\r\n", so this
        // client's slice reads "ZCli u", line break, "380.00".
        assertTrue(chart.getData().stream().anyMatch(d -> d.getName().equals("ZCli " + u + "\r\n380.00")));
        clickOn(cell("#clientesList", "ZCli " + u));
        ListView<Cliente.Movimiento> movimientos = node("#movimientosList");
        // Movements are joined as name|debe|haber in list order: the invoice as a debit of 500,
        // then the credit note, numbered with the newest codnotacredito, as a credit of 120.
        assertEquals(String.format(text("lbl_factura_x"), factura) + "|500.00|0.00, "
                + String.format(text("lbl_nota_credito_x"), Integer.parseInt(queryString("select max(codnotacredito) from clientes_notas_credito"))) + "|0.00|120.00",
                movimientos.getItems().stream().map(m -> m.nombre + "|" + Util.getSTNumberFormat(m.debe) + "|" + Util.getSTNumberFormat(m.haber))
                        .collect(Collectors.joining(", ")));
        // The balance label agrees with the chart: 500 debit less 120 credit.
        assertEquals("380.00", label("#saldoLabel"));
        // Each of the three buttons must open its screen over the movements, and back() must
        // return to them before the next click.
        opens("mnu_pagos", PagosController.class);
        opens("mnu_ventas", EstadiaVentasController.class);
        opens("lbl_facturas", EstadiaFacturasController.class);
    }

    @Test
    public void cuentasPorCobrarListsAClientsPendingInvoices() throws Exception {
        String u = unique();
        String c = cliente(u);
        producto(u);
        // Only this status 1 invoice of 75 is expected in the list; the status 2 invoice of 40
        // must stay out of it.
        int pendiente = factura(c, 1, 75);
        factura(c, 2, 40);
        login("ADMIN", "admin");
        openMenu(false, "mnu_gestion", "mnu_cuentas_cobrar");
        // Until a client is picked the calendar box stays hidden, and the client's info box
        // appears after the click.
        assertFalse(isShown("#calendarBox"));
        clickOn(cell("#clientesList", "ZCli " + u));
        assertTrue(isShown("#infoClienteBox"));
        ListView<Factura> facturas = node("#facturasList");
        // stripTrailingZeros with toPlainString prints a stored 75.00 as "75", so the expected
        // text is code|75.
        assertEquals(pendiente + "|75", facturas.getItems().stream().map(f -> f.codFactura + "|" + f.totalFactura.stripTrailingZeros().toPlainString())
                .collect(Collectors.joining(", ")));
        clickOn(cell("#facturasList", String.format(text("lbl_factura_x"), pendiente)));
        // Ticks the paid mark, saves and confirms the dialog, then back() returns to the client's
        // list.
        clickOn("#marcarPagadaField").clickOn(text("btn_guardar"));
        accept();
        back();
        // Marking the invoice paid sets its status to 2 and removes it from the pending list.
        assertEquals("2", queryString("select status from facturas where codfactura=" + pendiente));
        assertTrue(((ListView<?>) node("#facturasList")).getItems().isEmpty());
    }

    @Test
    public void aDebitNoteRaisesTheBalanceAndAZeroOneIsRefused() throws Exception {
        String u = unique();
        String c = cliente(u);
        login("ADMIN", "admin");
        openMenu(false, "mnu_gestion", "mnu_notas_debito");
        clickOn(cell("#clientesList", "ZCli " + u));
        clickOn(text("btn_nuevo"));
        // The first NumericTextField found on the new-note form is used as the amount field.
        NumericTextField monto = lookup((Node n) -> n instanceof NumericTextField).query();
        // Saving with an amount of 0 must be refused: the field's id switches to "required-field"
        // and no debit note row is written.
        write("0");
        clickOn(text("btn_guardar"));
        assertEquals("required-field", monto.getId());
        assertEquals("0", queryString("select count(*) from clientes_notas_debito where codcliente=" + c));
        // newNota first erases the leftover "0", then types 150.50 with an obs and reference built
        // from the suffix.
        newNota(monto, "150.50", u);
        // One query checks the note amount, the client's balance and the movement's debe/haber as
        // one boolean. In PostgreSQL, concatenating a boolean with || gives the text "true".
        assertEquals("true|Obs " + u + "|Ref " + u, queryString("select (n.monto=150.5 and c.saldo=150.5 and m.debe=150.5 and m.haber=0)||'|'||n.obs||'|'||n.referencia"
                + " from clientes_notas_debito n join clientes c using (codcliente) join clientes_movimientos m using (codnotadebito) where n.codcliente=" + c));
        // The note's list cell shows its amount formatted with two decimals.
        clickOn(cell("#notasList", "150.50"));
        clickOn(text("btn_delete"));
        // Deleting the note must undo both effects: the balance returns to 0 and no movements
        // remain for the client.
        assertEquals("true|0", queryString("select (saldo=0)||'|'||(select count(*) from clientes_movimientos where codcliente=" + c + ") from clientes where codcliente=" + c));
        assertTrue(((ListView<?>) node("#notasList")).getItems().isEmpty());
    }

    @Test
    public void aCreditNoteLowersTheBalanceUntilDeleted() throws Exception {
        String u = unique();
        String c = cliente(u);
        login("ADMIN", "admin");
        openMenu(false, "mnu_gestion", "mnu_notas_credito");
        clickOn(cell("#clientesList", "ZCli " + u));
        clickOn(text("btn_nuevo"));
        // Same flow as the debit test, but through the credit note menu with an amount of 80.
        newNota(lookup((Node n) -> n instanceof NumericTextField).query(), "80", u);
        // A credit note lowers the balance to -80 and records the amount as haber. A bare boolean
        // column comes back from PostgreSQL as "t".
        assertEquals("t", queryString("select c.saldo=-80 and m.debe=0 and m.haber=80 from clientes_notas_credito n join clientes c using (codcliente)"
                + " join clientes_movimientos m using (codnotacredito) where n.codcliente=" + c));
        clickOn(cell("#notasList", "80.00"));
        // The selected note's obs text must appear among the labels of the info box.
        assertTrue(from(lookup("#infoNotaBox")).lookup(LabeledMatchers.hasText("Obs " + u)).tryQuery().isPresent());
        clickOn(text("btn_delete"));
        // After deletion the balance is back to 0 and the client has no credit notes left.
        assertEquals("true|0", queryString("select (saldo=0)||'|'||(select count(*) from clientes_notas_credito where codcliente=" + c + ") from clientes where codcliente=" + c));
    }

    @Test
    public void misOrdenesOpensAnOrderAndChangesAndDeletesItsLines() throws Exception {
        String u = unique();
        String mesa = mesa(u);
        producto(u);
        login("ADMIN", "admin");
        openMenu(false, "mnu_restaurante", "mnu_mis_ordenes");
        clickOn(cell("#ordenesList", "ZMesa " + u));
        // Adding a product to a table with no order creates the order. The query expects order
        // status 1, ADMIN as its last editor and one product line.
        addProducto(u);
        assertEquals("1|ADMIN|1", queryString("select o.codstatus||'|'||o.loginedicion||'|'||count(p.*) from restaurante_ordenes o"
                + " join restaurante_ordenes_productos p using (codorden) where o.codmesa=" + mesa + " group by o.codorden"));
        addProducto(u);
        // The second add makes a second line, and the count label reads "2 " plus the upper-cased
        // records label.
        assertEquals("2 " + text("lbl_registros").toUpperCase(), label("#countLabel"));
        // Picks the first line showing the product name, gives it an obs and the dispatched
        // status, and saves.
        clickOn(cell("#ordenProductosList", "Q" + u));
        clickOn("#obsField").write("sin sal");
        clickOn(cell("#statusList", text("lbl_status_rest_despachado")));
        clickOn(text("btn_guardar"));
        // The other line is still shown as pending and is found by that status label and deleted.
        // That leaves a single line with status 3 and the obs "sin sal".
        clickOn(cell("#ordenProductosList", text("lbl_status_res_pendiente")));
        clickOn(text("btn_delete"));
        assertEquals("3|sin sal", queryString("select string_agg(p.codstatus||'|'||p.obs, ',') from restaurante_ordenes_productos p"
                + " join restaurante_ordenes o using (codorden) where o.codmesa=" + mesa));
    }

    @Test
    public void anOrderClosesOnlyWhenEveryLineIsDispatched() throws Exception {
        String u = unique();
        String mesa = mesa(u);
        // One pending and one dispatched line, so closing the order must be refused at first.
        String orden = orden(mesa, producto(u), 1, 1);
        login("ADMIN", "admin");
        openMenu(false, "mnu_restaurante", "mnu_mis_ordenes");
        clickOn(cell("#ordenesList", "ZMesa " + u));
        // The refusal is only a message: the order keeps status 1.
        clickOn(text("btn_cerrar_orden"));
        assertEquals(text("msg_items_despachado_continuar"), label("#messageLabel"));
        assertEquals("1", queryString("select codstatus from restaurante_ordenes where codorden=" + orden));
        // With every line set to status 3, closing asks for confirmation and the order moves to
        // status 2.
        execute(TEST_DB, "update restaurante_ordenes_productos set codstatus=3 where codorden=" + orden);
        clickOn(text("btn_cerrar_orden"));
        accept();
        assertEquals("2", queryString("select codstatus from restaurante_ordenes where codorden=" + orden));
        ListView<com.cyvorix.hotel.db.Orden> ordenes = node("#ordenesList");
        // After closing, the table stays listed with codOrden 0, meaning no open order is attached
        // to it.
        assertTrue(ordenes.getItems().stream().anyMatch(o -> o.nombreMesa.equals("ZMesa " + u) && o.codOrden == 0));
    }

    @Test
    public void ordenesChargesAClosedOrderInThePOS() throws Exception {
        String u = unique();
        String c = cliente(u);
        // Two dispatched lines and no pending ones, so sp_cerrarorden can close the order before
        // the UI sees it.
        String orden = orden(mesa(u), producto(u), 0, 2);
        execute(TEST_DB, "select sp_cerrarorden(" + orden + ", 'ADMIN')");
        login("ADMIN", "admin");
        openMenu(false, "mnu_restaurante", "mnu_ordenes");
        clickOn(cell("#ordenesList", "ZMesa " + u));
        // From the closed order, opens the point of sale, picks this test's client and invoices.
        clickOn(text("mnu_punto_venta"));
        clickOn(text("lbl_cliente"));
        clickOn(cell("#clientesList", "ZCli " + u));
        clickOn(text("btn_facturar"));
        // The order's sale must be invoiced to the chosen client with a total quantity of 2, one
        // for each dispatched line.
        assertEquals(c + "|2", queryString("select f.codcliente||'|'||sum(p.cantidad) from restaurante_ordenes o join ventas v using (codventa)"
                + " join facturas f on f.codfactura=v.codfactura join ventas_productos p on p.codventa=v.codventa where o.codorden=" + orden + " group by f.codcliente"));
        back();
        ListView<com.cyvorix.hotel.db.Orden> ordenes = node("#ordenesList");
        // Back on the orders screen the table is listed again without an order (codOrden 0).
        assertTrue(ordenes.getItems().stream().anyMatch(o -> o.nombreMesa.equals("ZMesa " + u) && o.codOrden == 0));
    }

    @Test
    public void cocinaMarksAPendingLinePrepared() throws Exception {
        String u = unique();
        // Two pending lines and none dispatched, both shown in the kitchen.
        String orden = orden(mesa(u), producto(u), 2, 0);
        login("ADMIN", "admin");
        openMenu(false, "mnu_restaurante", "mnu_cocina");
        // The kitchen tile is the CocinaOrdenItemController node that holds a label with this
        // test's product name.
        Node tile = lookup((Node n) -> n instanceof CocinaOrdenItemController
                && from(n).lookup(LabeledMatchers.hasText("Q" + u)).tryQuery().isPresent()).query();
        // Marking the tile prepared moves only one line to status 2, now edited by ADMIN. The
        // other line stays at status 1 as registered by TEST.
        clickOn(from(tile).lookup(LabeledMatchers.hasText(text("lbl_status_rest_preparado"))).<Node>query());
        assertEquals("1|TEST,2|ADMIN", queryString("select string_agg(codstatus||'|'||loginedicion, ',' order by codstatus)"
                + " from restaurante_ordenes_productos where codorden=" + orden));
        // Exactly one tile for the product remains, the one for the line still pending.
        assertEquals(1, lookup((Node n) -> n instanceof CocinaOrdenItemController
                && from(n).lookup(LabeledMatchers.hasText("Q" + u)).tryQuery().isPresent()).queryAll().size());
    }

    @Test
    public void resumenShowsADaysProductsUsersAndHours() throws Exception {
        String u = unique();
        // An order with no lines of its own, filled by the insert below.
        String orden = orden(mesa(u), producto(u), 0, 0);
        // Adds five status 3 lines by user "W" + u, with codes max+1 to max+5. Lines g 1 to 3 are
        // stamped at 8:00 today and g 4 and 5 at 10:00.
        execute(TEST_DB, "insert into restaurante_ordenes_productos (codordenproducto, codorden, codproducto, codstatus, loginregistro, fecharegistro)"
                + " select (select coalesce(max(codordenproducto),0) from restaurante_ordenes_productos)+g, " + orden + ","
                + " (select codproducto from productos where nombreproducto='Q" + u + "'), 3, 'W" + u + "',"
                + " date_trunc('day', now()) + (case when g <= 3 then 8 else 10 end) * interval '1 hour' from generate_series(1,5) g");
        login("ADMIN", "admin");
        openMenu(false, "mnu_restaurante", "lbl_resumen");
        PieChart top = node("#top10ProductosChart");
        // The top products chart names each slice with product and count: "Q" + u, line break, 5.
        assertTrue(top.getData().stream().anyMatch(d -> d.getName().equals("Q" + u + "\r\n5")));
        XYChart<String, Number> usuarios = node("#usuariosChart");
        // In the users chart's first series, the point for "W" + u counts all five lines.
        assertEquals(5, usuarios.getData().get(0).getData().stream().filter(d -> d.getXValue().equals("W" + u)).findFirst().get().getYValue().intValue());
        XYChart<String, Number> horas = node("#horaChart");
        XYChart.Series<String, Number> serie = horas.getData().stream().filter(s -> s.getName().equals("Q" + u)).findFirst().get();
        // zeros fill the hours before and between the two hours, and no hour is plotted twice
        assertEquals("12am=0,1am=0,2am=0,3am=0,4am=0,5am=0,6am=0,7am=0,8am=3,9am=0,10am=2",
                serie.getData().stream().map(d -> d.getXValue() + "=" + d.getYValue()).collect(Collectors.joining(",")));
    }

    /** The button opens its screen (loaded) over the movements; back returns to them. */
    private void opens(String _key, Class<?> _screen) {
        clickOn(text(_key));
        // The screen counts as loaded only when an instance of the given class has at least one
        // child.
        assertTrue(lookup((Node n) -> _screen.isInstance(n) && !((Parent) n).getChildrenUnmodifiable().isEmpty()).tryQuery().isPresent());
        back();
    }

    private void newNota(NumericTextField _field, String _monto, String _u) {
        // eraseText(4) clears a leftover such as the "0" typed earlier in the debit test before
        // typing the amount.
        clickOn(_field).eraseText(4).write(_monto);
        clickOn("#obsField").write("Obs " + _u);
        clickOn("#referenciaField").write("Ref " + _u);
        clickOn(text("btn_guardar"));
    }

    private void addProducto(String _u) {
        clickOn(text("btn_agregar_productos"));
        // Products are picked by first letter, so the letter Q is chosen before the product
        // itself.
        clickOn(cell("#letrasList", "Q"));
        clickOn(cell("#productosList", "Q" + _u));
    }

    /** A client "ZCli u" (listed after the other tests' clients); returns its code. */
    private static String cliente(String _u) throws Exception {
        // Code 0 is passed to the stored procedure, and the new code is read back by the client's
        // unique name.
        execute(TEST_DB, "select sp_updatecliente(0, 'ZCli " + _u + "', 'R', 30, 'TEST')");
        return queryString("select codcliente from clientes where nombrecliente='ZCli " + _u + "'");
    }

    /** An invoice of this month with one sale line of the given total. */
    private static int factura(String _codCliente, int _status, int _total) throws Exception {
        // One execute writes three rows in order: an invoice with code max+1, estadia -1 and the
        // given status; a sale marked invoiced that points at the newest invoice; and one sale
        // line for the lowest product code at price = total, quantity 1.
        execute(TEST_DB, "insert into facturas (codfactura, codcliente, codestadia, status, loginregistro, loginedicion)"
                + " select coalesce(max(codfactura),0)+1, " + _codCliente + ", -1, " + _status + ", 'TEST', 'TEST' from facturas;"
                + " insert into ventas (codventa, documento, facturada, codfactura, loginregistro) select coalesce(max(codventa),0)+1, '', true,"
                + " (select max(codfactura) from facturas), 'TEST' from ventas;"
                + " insert into ventas_productos (codventa, codproducto, precio, cantidad, total) select max(codventa),"
                + " (select min(codproducto) from productos), " + _total + ", 1, " + _total + " from ventas");
        // The newest invoice code is the one just inserted above.
        return Integer.parseInt(queryString("select max(codfactura) from facturas"));
    }

    private static String mesa(String _u) throws Exception {
        // Same pattern as cliente: create with code 0, then read the code back by name.
        execute(TEST_DB, "select sp_updatemesa(0, 'ZMesa " + _u + "', 'TEST')");
        return queryString("select codmesa from mesas where nombremesa='ZMesa " + _u + "'");
    }

    /** A restaurant product "Qu" (of one type, ZRestaurante, for all); returns its code. */
    private static String producto(String _u) throws Exception {
        // The product type is created only if it does not exist yet, so all products made here
        // share one type. Each product is new, under the name "Q" + u.
        execute(TEST_DB, "select sp_updatetipoproducto(0, 'ZRestaurante', 'TEST') where not exists (select 1 from tipos_producto where nombretipoproducto='ZRestaurante');"
                + " select sp_updateproducto(0, (select codtipoproducto from tipos_producto where nombretipoproducto='ZRestaurante'),"
                + " 'Q" + _u + "', '', '', false, true, '', 10, 0, 'TEST')");
        return queryString("select codproducto from productos where nombreproducto='Q" + _u + "'");
    }

    /** An order of ADMIN's with a pending line and a dispatched one per unit asked; returns its code. */
    private static String orden(String _codMesa, String _codProducto, int _pendientes, int _despachados) throws Exception {
        // The stored procedure returns the new order's code, which is then reused in the SQL
        // below.
        String orden = queryString("select sp_insertrestauranteorden(0, " + _codMesa + ", 'ADMIN')");
        // Inserts one line per requested unit, pending plus dispatched.
        for (int i = 0; i < _pendientes + _despachados; i++) {
            execute(TEST_DB, "select sp_insertrestauranteordenproducto(" + orden + ", " + _codProducto + ", 'TEST')");
        }
        // Sets status 3 on the lowest-coded _despachados lines. For example, orden(m, p, 1, 1)
        // makes two lines and dispatches the first; limit 0 dispatches none.
        execute(TEST_DB, "update restaurante_ordenes_productos set codstatus=3 where codordenproducto in (select codordenproducto"
                + " from restaurante_ordenes_productos where codorden=" + orden + " order by 1 limit " + _despachados + ")");
        return orden;
    }

    private String label(String _id) {
        return ((Label) node(_id)).getText();
    }

    /** The cell that shows the text (the item's text or a label of its graphic), scrolled into view. */
    private Node cell(String _list, String _text) {
        // Scrolling runs on the FX thread and layout() is forced, so the cell for the matching
        // item exists before the lookup below.
        ListView<Object> list = node(_list);
        interact(() -> list.getItems().stream().filter(o -> shows(o, _text)).findFirst().ifPresent(o -> {
            list.scrollTo(o);
            list.layout();
        }));
        // Keeps only cells with an item whose toString equals the text, or whose graphic holds a
        // labeled node with that text.
        return from(list).lookup(".list-cell").match((ListCell<?> c) -> c.getItem() != null && (_text.equals(c.getItem().toString())
                || c.getGraphic() != null && from(c.getGraphic()).lookup(LabeledMatchers.hasText(_text)).tryQuery().isPresent())).query();
    }

    private static boolean shows(Object _item, String _text) {
        // Tries each public field first, so an item can match on a name field even when its
        // toString differs.
        for (Field f : _item.getClass().getFields()) {
            try {
                if (_text.equals(f.get(_item))) return true;
            } catch (IllegalAccessException ex) {
                // A field that cannot be read ends the search as no match.
                return false;
            }
        }
        // With no public field equal to the text, the item matches by its string form.
        return _text.equals(String.valueOf(_item));
    }
}
