/*
 * Drives the point of sale, invoicing and inventory screens through the menu, then checks labels
 * and lists on screen and SQL joins over ventas, ventas_productos, facturas and inventario.
 * Helpers seed products, stays and invoices with names derived from one unique() value u ("Prod
 * u", "Bu", "Hab u", "Cliente u"), so each test finds its own rows by those strings. invoiceCell
 * scrolls every list holding the invoice before hasFacturaLabel matches a rendered cell by the
 * formatted invoice label. The product helper also creates a tax when asked, and the invoice
 * helper reuses the product and client for a repeated u.
 */
package com.cyvorix.hotel.otros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvorix.hotel.DbTestBase;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Factura;
import com.cyvorix.hotel.db.Producto;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.Test;
import org.testfx.matcher.control.LabeledMatchers;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Otros › Punto de venta, Facturación and Inventario (603-605), run through the menu as a user does.
 */
public class VentasFacturasTest extends DbTestBase {

    @Test
    public void puntoDeVentaInvoicesASaleToAClientFromCodfacturaOnward() throws Exception {
        String u = unique();
        // A taxed product priced 10.00 with 10 in stock.
        int producto = product(u, true, 0, 10);
        // The invoice counter is set 100 past the highest invoice code, so the next invoice number
        // is known in advance and clear of existing ones.
        execute(TEST_DB, "insert into clientes (codcliente, nombrecliente) select coalesce(max(codcliente),0)+1, 'Cliente " + u + "' from clientes;"
                + "update valores set integervalue=(select coalesce(max(codfactura),0)+100 from facturas) where item='CODFACTURA'");
        String numero = queryString("select integervalue from valores where item='CODFACTURA'");
        login("ADMIN", "admin");
        openMenu(false, "lbl_otros", "mnu_punto_venta");
        // The barcode plus Enter adds the product; the next typed number plus Enter sets its
        // quantity.
        clickOn("#codigoField").write("B" + u).type(KeyCode.ENTER);
        write("3").type(KeyCode.ENTER);
        // Three units at 10.00 are 30.00, and the 12 % tax adds 3.60, giving 33.60.
        assertEquals("33.60", ((Label) from(lookup("#totalRow")).lookup("#totalLabel").query()).getText());
        clickOn("#clienteLink").clickOn(cell("Cliente " + u));
        clickOn(text("btn_facturar"));
        assertEquals(text("msg_operacion_ok"), ((Label) node("#messageLabel")).getText());
        // Expected: the invoice uses the preset number with status 1, the sale is marked invoiced,
        // the line totals 33.6, and stock drops from 10 to 3 less, 7.
        assertEquals(numero + "|1|true|true|7", queryString("select f.codfactura||'|'||f.status||'|'||v.facturada||'|'||(p.total=33.6)||'|'||i.existencia"
                + " from facturas f join ventas v using (codfactura) join ventas_productos p using (codventa) join inventario i using (codproducto)"
                + " where p.codproducto=" + producto));
        // The invoice then appears in a list under its number, and opening it shows the chosen
        // client.
        clickOn(cell(numero));
        assertTrue(isShown("#facturaViewer"));
        assertTrue(from(lookup("#infoFacturaBox")).lookup(LabeledMatchers.hasText("Cliente " + u)).tryQuery().isPresent());
    }

    @Test
    public void puntoDeVentaSellsToAStay() throws Exception {
        String u = unique();
        // An untaxed product with 5 in stock.
        int producto = product(u, false, 0, 5);
        stay(u);
        openPuntoDeVentaOnTheStay(u);
        // Picking the stay fills in its client and its guest, shown as document, then name and
        // surname.
        assertEquals("Cli " + u, ((Label) node("#clienteLabel")).getText());
        assertEquals("D" + u + " - Ana Pérez", ((Label) node("#huespedLabel")).getText());
        clickOn("#codigoField").write("B" + u).type(KeyCode.ENTER);
        write("2").type(KeyCode.ENTER);
        clickOn(text("btn_registrar_venta"));
        assertEquals(text("msg_operacion_ok"), ((Label) node("#messageLabel")).getText());
        // The sale is tied to the stay's room and guest, is not invoiced, has no invoice code
        // (coalesced to 'null'), and stock falls from 5 to 3.
        assertEquals("Hab " + u + "|D" + u + "|false|null|3", queryString("select h.nombrehabitacion||'|'||v.documento||'|'||v.facturada||'|'"
                + "||coalesce(v.codfactura::text,'null')||'|'||i.existencia from ventas v join ventas_productos p using (codventa)"
                + " join inventario i using (codproducto) join estadias e using (codestadia) join habitaciones h on h.codhabitacion=e.codhabitacionactual"
                + " where p.codproducto=" + producto));
    }

    @Test
    public void theCrossBesideEstadiaTakesTheStayAndItsGuestOffTheSale() throws Exception {
        String u = unique();
        int producto = product(u, false, 0, 5);
        stay(u);
        openPuntoDeVentaOnTheStay(u);
        // The cross has no id; it is the ✕ button in grid row 1, and comparing through
        // Integer.valueOf keeps a node with no row index from throwing.
        clickOn(lookup((Node n) -> n instanceof Button && "✕".equals(((Button) n).getText()) && Integer.valueOf(1).equals(GridPane.getRowIndex(n))).<Node>query());
        assertNull(((Label) node("#estadiaLabel")).getText());
        assertNull(((Label) node("#huespedLabel")).getText());
        clickOn("#codigoField").write("B" + u).type(KeyCode.ENTER);
        write("1").type(KeyCode.ENTER);
        clickOn(text("btn_registrar_venta"));
        // Without a stay the sale is refused, and no line of the product is stored.
        assertEquals(text("msg_requerido"), ((Label) node("#messageLabel")).getText());
        assertEquals("0", queryString("select count(*) from ventas_productos where codproducto=" + producto));
    }

    @Test
    public void aSaleNeedsAStayAndAProductAndAnInvoiceAClient() throws Exception {
        String u = unique();
        int producto = product(u, false, 0, 5);
        login("ADMIN", "admin");
        openMenu(false, "lbl_otros", "mnu_punto_venta");
        // With nothing entered, registering a sale asks for the required stay.
        clickOn(text("btn_registrar_venta"));
        assertEquals(text("msg_requerido"), ((Label) node("#messageLabel")).getText());
        clickOn(text("btn_facturar"));
        // Invoicing with no product gives the product message before any client check.
        assertEquals(text("msg_un_producto_requerido"), ((Label) node("#messageLabel")).getText());
        clickOn("#codigoField").write("B" + u).type(KeyCode.ENTER);
        write("1").type(KeyCode.ENTER);
        clickOn(text("btn_facturar"));
        // With a product but no client, invoicing is refused with a message containing this text.
        assertTrue(((Label) node("#messageLabel")).getText().contains("Debe seleccionar un cliente"));
        // the line taken off the sale leaves nothing behind in its row
        ListView<?> productos = node("#productosList");
        // Only a cell that holds an item is clicked, skipping the empty cells that fill the rest
        // of the list.
        clickOn(from(productos).lookup(".list-cell").match((ListCell<?> c) -> c.getItem() != null).<Node>query());
        clickOn(text("btn_delete"));
        assertTrue(productos.getItems().isEmpty());
        // Every rendered cell must be left without a graphic, so the removed line leaves nothing
        // visible in its row.
        assertTrue(from(productos).lookup(".list-cell").queryAll().stream().allMatch(c -> ((ListCell<?>) c).getGraphic() == null));
        // No line was stored and stock is still 5, so removing the line before saving deducts
        // nothing.
        assertEquals("0|5", queryString("select (select count(*) from ventas_productos where codproducto=" + producto + ")||'|'||existencia"
                + " from inventario where codproducto=" + producto));
    }

    @Test
    public void facturacionShowsTheDaysInvoicesPrintsOneAndMarksItPaid() throws Exception {
        String u = unique();
        int factura = invoice(u);
        File pdfs = new File(System.getProperty("user.home"), "PDF");
        // Files already in the folder are counted first, 0 if it does not exist, so the wait below
        // looks for one more.
        int printed = pdfs.exists() ? pdfs.list().length : 0;
        login("ADMIN", "admin");
        openMenu(false, "lbl_otros", "mnu_facturacion");
        clickOn(invoiceCell(factura));
        assertTrue(isShown("#facturaPane"));
        clickOn(detailsButton());
        clickOn(text("btn_imprimir"));
        // The print counts once the folder holds more entries than before, within 60 seconds.
        WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, () -> pdfs.exists() && pdfs.list().length > printed);
        clickOn(text("btn_guardar"));
        // Saving asks for confirmation, which accept() answers.
        accept();
        // Saving the invoice's status puts it at 2 and records ADMIN as the editor.
        assertEquals("2|ADMIN", queryString("select status||'|'||loginedicion from facturas where codfactura=" + factura));
        back();
        // After going back, the invoice is opened again so the info box shows its new status text.
        clickOn(invoiceCell(factura));
        assertTrue(isShown("#infoFacturaBox"));
        assertTrue(from(lookup("#infoFacturaBox")).lookup(LabeledMatchers.hasText(text("lbl_status_fac_pagada"))).tryQuery().isPresent());
    }

    @Test
    public void facturacionAnnulsAnInvoiceWithAReasonAndDeletesAnother() throws Exception {
        String u = unique();
        int anulada = invoice(u);
        // Both invoices share u, so invoice() makes the product and client once and each call adds
        // one invoice.
        int borrada = invoice(u);
        login("ADMIN", "admin");
        openMenu(false, "lbl_otros", "mnu_facturacion");
        clickOn(invoiceCell(anulada)).clickOn(detailsButton());
        // The annul field is clicked before the reason is typed into the note field.
        clickOn("#anularField").clickOn("#obsField").write("Motivo " + u);
        clickOn(text("btn_guardar"));
        accept();
        // The invoice is annulled with status 3, and the reason is stored as obsanulada.
        assertEquals("3|Motivo " + u, queryString("select status||'|'||obsanulada from facturas where codfactura=" + anulada));
        // An annulled invoice's status box is disabled.
        assertTrue(node("#statusBox").isDisabled());
        back();
        clickOn(invoiceCell(borrada)).clickOn(detailsButton());
        clickOn(text("btn_delete"));
        accept();
        // The deleted invoice is gone, and its sale remains marked not invoiced with no invoice
        // code.
        assertNull(queryString("select 1 from facturas where codfactura=" + borrada));
        assertEquals("false", queryString("select facturada||'' from ventas v join ventas_productos p using (codventa) join productos using (codproducto)"
                + " where codigobarra='B" + u + "' and codfactura is null"));
        // The list still shows the annulled invoice, but no cell carries the deleted one's label.
        assertTrue(invoiceCell(anulada).isVisible());
        assertTrue(lookup(".list-cell").match(hasFacturaLabel(borrada)).tryQuery().isEmpty());
    }

    @Test
    public void inventarioShowsStockPerTypeAndProductsUnderMinimum() throws Exception {
        String u = unique();
        // Stock 2 under a minimum of 5, so this product counts as under minimum.
        product(u, false, 5, 2);
        // A second product of the same type with minimum 1 and stock 7, which is above its
        // minimum.
        execute(TEST_DB, "insert into productos (codproducto, codtipoproducto, nombreproducto, stockminimo) select max(codproducto)+1,"
                + " (select codtipoproducto from tipos_producto where nombretipoproducto='Tipo " + u + "'), 'Otro " + u + "', 1 from productos;"
                + "insert into inventario select max(codproducto), 7 from productos");
        login("ADMIN", "admin");
        openMenu(false, "lbl_otros", "mnu_inventario");
        PieChart chart = node("#inventoryChart");
        // The type's slice sums the stock of both products: 2 + 7 = 9.
        assertTrue(chart.getData().stream().anyMatch(d -> d.getName().startsWith("Tipo " + u) && d.getPieValue() == 9));
        ListView<Producto> stock = node("#stockList");
        // The under-minimum list holds the first product with its quantity 2 and leaves out the
        // second.
        assertTrue(stock.getItems().stream().anyMatch(p -> p.nombreProducto.equals("Prod " + u) && p.cantidad == 2));
        assertTrue(stock.getItems().stream().noneMatch(p -> p.nombreProducto.equals("Otro " + u)));
        // The type's cell text is its name, a line break, then the count and the localized word.
        clickOn(cell("Tipo " + u + "\r\n9 " + text("lbl_registros")));
        assertEquals("Tipo " + u, ((Label) node("#rightLabel")).getText());
        // The type has exactly the two products made here, and after it is chosen the list holds
        // two items.
        assertEquals(2, stock.getItems().size());
    }

    /** A product "Prod u" with barcode "Bu" of its own type "Tipo u": price 10.00, with a 12 % tax if taxed. */
    private int product(String _u, boolean _taxed, int _stockMinimo, int _existencia) throws Exception {
        // New type and product codes are max+1; the inventario insert takes max(codproducto),
        // which is the product just inserted, and the tax rows are added only when _taxed is set.
        execute(TEST_DB, "insert into tipos_producto (codtipoproducto, nombretipoproducto) select coalesce(max(codtipoproducto),0)+1, 'Tipo " + _u + "' from tipos_producto;"
                + "insert into productos (codproducto, codtipoproducto, nombreproducto, codigobarra, precio, stockminimo) select coalesce(max(codproducto),0)+1,"
                + " (select max(codtipoproducto) from tipos_producto), 'Prod " + _u + "', 'B" + _u + "', 10, " + _stockMinimo + " from productos;"
                + "insert into inventario select max(codproducto), " + _existencia + " from productos;"
                + (_taxed ? "insert into impuestos (codimpuesto, nombreimpuesto, siglas, tasa) select coalesce(max(codimpuesto),0)+1, 'Imp " + _u + "', 'I', 12 from impuestos;"
                + "insert into productos_impuestos select max(codproducto), (select max(codimpuesto) from impuestos) from productos" : ""));
        return Integer.parseInt(queryString("select codproducto from productos where codigobarra='B" + _u + "'"));
    }

    /** Punto de venta with the stay in room "Hab u" picked through its search. */
    private void openPuntoDeVentaOnTheStay(String _u) {
        login("ADMIN", "admin");
        openMenu(false, "lbl_otros", "mnu_punto_venta");
        clickOn("#estadiaLink");
        // The stay is found by searching its room name.
        clickOn("#searchField").write("Hab " + _u).type(KeyCode.ENTER);
        clickOn(cell("Hab " + _u));
    }

    /** An open stay in room "Hab u" of client "Cli u", with guest "Du" Ana Pérez. */
    private void stay(String _u) throws Exception {
        // A single PL/pgSQL block gives each catalogue row the next free code in its table and
        // wires the room, stay, room record and guest together through the declared variables.
        execute(TEST_DB, "do $$ declare c int; t int; p int; s int; ty int; ub int; h int; e int; begin"
                + " select coalesce(max(codcliente),0)+1 into c from clientes; insert into clientes (codcliente, nombrecliente) values (c, 'Cli " + _u + "');"
                + " select coalesce(max(codtarifa),0)+1 into t from tarifas; insert into tarifas (codtarifa, nombretarifa) values (t, 'Tar " + _u + "');"
                + " select coalesce(max(codtemporada),0)+1 into p from temporadas; insert into temporadas (codtemporada) values (p);"
                + " select coalesce(max(codservicio),0)+1 into s from servicios; insert into servicios (codservicio) values (s);"
                + " select coalesce(max(codtipo),0)+1 into ty from tiposhabitacion; insert into tiposhabitacion (codtipo) values (ty);"
                + " select coalesce(max(codubicacion),0)+1 into ub from ubicaciones; insert into ubicaciones (codubicacion) values (ub);"
                + " select coalesce(max(codhabitacion),0)+1 into h from habitaciones;"
                + " insert into habitaciones (codhabitacion, nombrehabitacion, codtipo, codubicacion, codstatus) values (h, 'Hab " + _u + "', ty, ub, 2);"
                + " select coalesce(max(codestadia),0)+1 into e from estadias;"
                + " insert into estadias (codestadia, codcliente, codtarifa, codtemporada, codservicio, codhabitacionactual) values (e, c, t, p, s, h);"
                + " insert into estadias_habitaciones (codestadiahabitacion, codestadia, codhabitacion, codtipo, fechaentrada, fechasalidaestimada)"
                + " select coalesce(max(codestadiahabitacion),0)+1, e, h, ty, now(), now() + interval '2 days' from estadias_habitaciones;"
                + " insert into huespedes (documento, nombres, apellidos) values ('D" + _u + "', 'Ana', 'Pérez');"
                + " insert into estadias_huespedes (codestadia, documento) values (e, 'D" + _u + "'); end $$");
    }

    /** A pending invoice of today for a new client, with one sale of "Prod u" (made once per u). */
    private int invoice(String _u) throws Exception {
        // The product and client are made only on the first call for a given u.
        if (queryString("select 1 from productos where codigobarra='B" + _u + "'") == null) {
            product(_u, false, 0, 10);
            execute(TEST_DB, "insert into clientes (codcliente, nombrecliente) select coalesce(max(codcliente),0)+1, 'Cliente " + _u + "' from clientes");
        }
        // The invoice, a sale linked to it and one line of the product are created through stored
        // procedures in one block.
        execute(TEST_DB, "do $$ declare f int; v int; begin"
                + " f := sp_updatefactura(0, 1, (select codcliente from clientes where nombrecliente='Cliente " + _u + "'), '', -1, '', 'TEST');"
                + " v := sp_insertventa(0, null, '', true, f, 'TEST');"
                + " perform sp_insertventaproducto(v, (select codproducto from productos where codigobarra='B" + _u + "'), 10, 1, 0); end $$");
        // The highest invoice code is taken as the one just made.
        return Integer.parseInt(queryString("select max(codfactura) from facturas"));
    }

    /** The invoice's cell, its list first scrolled to it. */
    private Node invoiceCell(int _factura) {
        // Every ListView on screen is checked, because the invoice can sit in any of them.
        for (Node n : lookup((Node x) -> x instanceof ListView).queryAll()) {
            ListView<?> list = (ListView<?>) n;
            // Items are mapped to booleans, so indexOf(true) gives the invoice's row, or -1 when
            // the list does not hold it.
            int row = list.getItems().stream().map(i -> i instanceof Factura && ((Factura) i).codFactura == _factura).toList().indexOf(true);
            if (row >= 0) {
                interact(() -> list.scrollTo(row));
                // The pause gives the scrolled list time to render the cell before it is looked
                // up.
                sleep(200);
            }
        }
        return lookup(".list-cell").match(hasFacturaLabel(_factura)).query();
    }

    private static java.util.function.Predicate<ListCell<?>> hasFacturaLabel(int _factura) {
        // The expected text is the localized lbl_factura_x pattern filled in with the invoice
        // code.
        String label = String.format(Util.getLangString("lbl_factura_x"), _factura);
        // Only a cell with an item and a visible graphic can match, so emptied cells that keep an
        // old label are not counted.
        return c -> c.getGraphic() != null && c.getGraphic().isVisible() && c.getItem() != null
                && c.lookupAll(".label").stream().anyMatch(l -> label.equals(((Label) l).getText()));
    }

    private Button detailsButton() {
        // The details button has no id and is found by its localized text.
        return lookup(".button").match(LabeledMatchers.hasText(text("btn_detalles"))).query();
    }

}
