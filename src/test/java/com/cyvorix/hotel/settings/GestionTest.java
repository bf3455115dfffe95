/*
 * Drives the management, products and restaurant settings screens the way a user would. Each test
 * seeds rows with stored procedures or plain inserts, logs in as ADMIN and opens a screen from the
 * menu. It then clicks and types, and checks labels and database rows. Unique suffixes keep each
 * test's rows apart. include adds a product to an inventory entry by keyboard, and stock reads a
 * product's stock. clickTax scrolls the product form so that a tax check box and then Guardar can
 * be clicked.
 */
package com.cyvorix.hotel.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvorix.hotel.DbTestBase;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;
import org.testfx.matcher.control.LabeledMatchers;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Ajustes › Gestión, Productos and Restaurante (4001-4006, 4008, 5001-5003, 6001), run through the
 * menu as a user does.
 */
public class GestionTest extends DbTestBase {

    @Test
    public void bancos() throws Exception {
        // Six simple lists share the catalogue check, each given its menu group, menu item, table
        // and name column.
        catalogue("mnu_gestion", "mnu_bancos", "bancos", "nombrebanco");
    }

    @Test
    public void tarjetas() throws Exception {
        catalogue("mnu_gestion", "mnu_tarjetas", "tarjetas", "nombretarjeta");
    }

    @Test
    public void cajas() throws Exception {
        catalogue("mnu_gestion", "mnu_cajas", "cajas", "nombrecaja");
    }

    @Test
    public void tiposEgreso() throws Exception {
        catalogue("mnu_gestion", "mnu_tipos_egreso", "tipos_egreso", "nombretipoegreso");
    }

    @Test
    public void tiposProducto() throws Exception {
        catalogue("mnu_productos", "mnu_tipos_producto", "tipos_producto", "nombretipoproducto");
    }

    @Test
    public void mesas() throws Exception {
        catalogue("mnu_restaurante", "mnu_mesas", "mesas", "nombremesa");
    }

    @Test
    public void clientes() throws Exception {
        String u = unique();
        // The balance is set directly in SQL after creating the client, so the screen must format
        // 1234.5 as 1,234.50.
        execute(TEST_DB, "select sp_updatecliente(0, 'Deudor " + u + "', 'R', 10, 'TEST');"
                + " update clientes set saldo=1234.5 where nombrecliente='Deudor " + u + "'");
        login("ADMIN", "admin");
        openMenu(true, "mnu_gestion", "mnu_clientes");
        clickOn(cell("Deudor " + u));
        assertEquals("1,234.50", ((Label) node("#saldoLabel")).getText());
        clickOn(text("btn_nuevo"));
        // The field is held by reference because an empty save changes its id to required-field,
        // after which #nombreField would not find it.
        TextField nombre = node("#nombreField");
        clickOn(text("btn_guardar"));
        assertEquals("required-field", nombre.getId());
        clickOn(nombre).write("Cliente " + u);
        clickOn("#referenciaField").write("REF-" + u);
        clickOn("#diasCreditoField").write("30");
        clickOn(text("btn_guardar"));
        String where = " from clientes where nombrecliente='Cliente " + u + "'";
        // A new client starts with balance 0 and records the logged-in user, ADMIN.
        assertEquals("REF-" + u + "|30|0|ADMIN", queryString("select referencia||'|'||diascredito||'|'||saldo||'|'||loginregistro" + where));
        clickOn(cell("Cliente " + u)).clickOn(text("btn_modificar"));
        // Ctrl+A selects the old 30 so that 45 replaces it instead of being appended.
        clickOn("#diasCreditoField").push(KeyCode.CONTROL, KeyCode.A).write("45");
        clickOn(text("btn_guardar"));
        clickOn(cell("Cliente " + u));
        assertEquals("45", ((Label) node("#diasCreditoLabel")).getText());
        confirmDelete();
        assertEquals("0", queryString("select count(*)" + where));
    }

    @Test
    public void aClientWithMovementsIsNotDeleted() throws Exception {
        String u = unique();
        // A movement row with debe 10 tied to the client must block deletion; its key is the
        // current maximum plus one, or 1 on an empty table.
        execute(TEST_DB, "select sp_updatecliente(0, 'Mov " + u + "', '', 0, 'TEST');"
                + " insert into clientes_movimientos (codmovimiento, codcliente, debe) select coalesce(max(codmovimiento),0)+1,"
                + " (select codcliente from clientes where nombrecliente='Mov " + u + "'), 10 from clientes_movimientos");
        login("ADMIN", "admin");
        openMenu(true, "mnu_gestion", "mnu_clientes");
        clickOn(cell("Mov " + u));
        confirmDelete();
        assertTrue(((Label) node("#messageLabel")).getText().contains("El cliente tiene movimientos"));
        assertEquals("1", queryString("select count(*) from clientes where nombrecliente='Mov " + u + "'"));
    }

    @Test
    public void monedas() throws Exception {
        String u = unique();
        login("ADMIN", "admin");
        openMenu(true, "mnu_gestion", "mnu_monedas");
        clickOn(text("btn_nuevo"));
        write("Extranjera " + u);
        clickOn("#siglasField").write("EX");
        clickOn("#tasaCambioField").write("36.5");
        clickOn(text("btn_guardar"));
        clickOn(cell("Extranjera " + u)).clickOn(text("btn_modificar"));
        TextField tasa = node("#tasaCambioField");
        // A rate typed as 36.5 is shown with five decimals.
        assertEquals("36.50000", tasa.getText());
        clickOn(text("btn_nuevo"));
        write("Local " + u);
        // Ticking Moneda local on a new currency disables the same rate field and fixes it at
        // 1.00.
        clickOn("#monedaLocalField");
        assertTrue(tasa.isDisabled());
        assertEquals("1.00", tasa.getText());
        clickOn(text("btn_guardar"));
        // string_agg over every local currency must give only this one, so saving a local currency
        // leaves exactly one marked local.
        assertEquals("Local " + u, queryString("select string_agg(nombremoneda, ',') from monedas where monedalocal"));
        // The earlier currency keeps its rate, stored as 36.5, and is not local.
        assertEquals("EX|36.5|false", queryString("select siglas||'|'||tasacambio||'|'||monedalocal from monedas where nombremoneda='Extranjera " + u + "'"));
        clickOn(cell("Local " + u));
        assertEquals(text("lbl_moneda_local"), ((Label) node("#monedaLocalLabel")).getText());
        clickOn(text("btn_modificar"));
        // The rate field stays disabled when the local currency is edited.
        assertTrue(tasa.isDisabled());
    }

    @Test
    public void impuestos() throws Exception {
        String u = unique();
        login("ADMIN", "admin");
        openMenu(true, "mnu_gestion", "mnu_impuestos");
        clickOn(text("btn_nuevo"));
        write("Impuesto " + u);
        clickOn("#siglasField").write("IM");
        clickOn("#tasaField").write("16");
        clickOn(text("btn_guardar"));
        clickOn(cell("Impuesto " + u)).clickOn(text("btn_modificar"));
        clickOn("#tasaField").push(KeyCode.CONTROL, KeyCode.A).write("12.5");
        clickOn(text("btn_guardar"));
        clickOn(cell("Impuesto " + u));
        // The label shows the new rate with two decimals, while the table stores 12.5.
        assertEquals("12.50", ((Label) node("#tasaLabel")).getText());
        String where = " from impuestos where nombreimpuesto='Impuesto " + u + "'";
        assertEquals("IM|12.5", queryString("select siglas||'|'||tasa" + where));
        confirmDelete();
        assertEquals("0", queryString("select count(*)" + where));
    }

    @Test
    public void productos() throws Exception {
        String u = unique();
        execute(TEST_DB, "select sp_updatetipoproducto(0, 'Tipo " + u + "', 'TEST'); select sp_updateimpuesto(0, 'Imp " + u + "', 'I', 10, 'TEST')");
        login("ADMIN", "admin");
        openMenu(true, "mnu_productos", "mnu_productos_servicios");
        clickOn(cell("Tipo " + u));
        clickOn(text("btn_nuevo"));
        // The form has its own types list, separate from the one clicked above.
        choose("#tiposList2", "Tipo " + u);
        clickOn("#nombreField").write("Producto " + u);
        clickOn("#referenciaField").write("REF");
        clickOn("#codigoBarraField").write("BAR" + u);
        clickOn("#servicioField");
        clickOn("#precioField").write("2.50");
        clickOn("#stockMinimoField").write("5");
        clickTax("Imp " + u);
        clickOn(text("btn_guardar"));
        String where = " from productos where nombreproducto='Producto " + u + "'";
        // servicio is true because its box was ticked, restaurante false, and the price and
        // minimum stock are stored as typed.
        assertEquals("REF|BAR" + u + "|true|false|2.50|5|ADMIN", queryString("select referencia||'|'||codigobarra||'|'||servicio||'|'"
                + "||restaurante||'|'||precio||'|'||stockminimo||'|'||loginregistro" + where));
        clickOn(cell("Producto " + u));
        assertEquals("[Imp " + u + "]", ((Label) node("#impuestosLabel")).getText());
        clickOn(text("btn_modificar"));
        assertTrue(checkBox("Imp " + u).isSelected());
        // The form is scrolled back to the top before the restaurant box is clicked, since
        // clickTax left it at its foot.
        interact(() -> ((ScrollPane) node("#editBox")).setVvalue(0));
        clickOn("#restaurantField");
        // Clicking the same tax again unticks it, so after saving the product is a restaurant item
        // with no tax links.
        clickTax("Imp " + u);
        clickOn(text("btn_guardar"));
        assertEquals("true|0", queryString("select restaurante||'|'||(select count(*) from productos_impuestos i"
                + " where i.codproducto=productos.codproducto)" + where));
        clickOn(cell("Producto " + u));
        assertEquals(text("mnu_restaurante"), ((Label) node("#restaurantLabel")).getText());
        confirmDelete();
        assertEquals("0", queryString("select count(*)" + where));
    }

    @Test
    public void entradasInventarioRaiseTheStock() throws Exception {
        String u = unique();
        // Uno has barcode CB plus the suffix and starts with 7 in stock. Dos has no barcode and
        // gets no inventory row here.
        execute(TEST_DB, "select sp_updatetipoproducto(0, 'Tipo " + u + "', 'TEST');"
                + " select sp_updateproducto(0, (select max(codtipoproducto) from tipos_producto), 'Uno " + u + "', '', 'CB" + u + "', false, false, '', 1, 0, 'TEST');"
                + " select sp_updateproducto(0, (select max(codtipoproducto) from tipos_producto), 'Dos " + u + "', '', '', false, false, '', 1, 0, 'TEST');"
                + " insert into inventario (codproducto, existencia) select codproducto, 7 from productos where nombreproducto='Uno " + u + "'");
        login("ADMIN", "admin");
        openMenu(true, "mnu_productos", "mnu_entradas_producto");
        clickOn(text("btn_nuevo"));
        clickOn(text("btn_guardar"));
        // Saving an entry with no products must be refused with the matching message.
        assertEquals(text("msg_un_producto_requerido"), ((Label) node("#messageLabel")).getText());
        // Uno is added twice, by name with 3 and by barcode with 2, so its stock becomes 7+3+2 =
        // 12. Dos receives 4.
        include("Uno " + u, "3");
        include("Dos " + u, "4");
        include("CB" + u, "2");
        clickOn("#obsField").write("Obs " + u);
        clickOn(text("btn_guardar"));
        assertEquals("12", stock("Uno " + u));
        assertEquals("4", stock("Dos " + u));
        String cod = queryString("select codentrada from entradas_inventario where obs='Obs " + u + "'");
        // Entry list cells start with the entry code followed by " - ADMIN", so the new entry is
        // matched by that prefix.
        clickOn(lookup(".list-cell").match((ListCell<?> c) -> c.getItem() != null && c.getItem().toString().startsWith(cod + " - ADMIN")).<Node>query());
        assertEquals("Obs " + u, ((Label) node("#obsLabel")).getText());
        Node productos = node("#productosList");
        assertTrue(from(productos).lookup(LabeledMatchers.hasText("Uno " + u)).tryQuery().isPresent());
        // 5 is the sum of Uno's two additions, 3 and 2.
        assertTrue(from(productos).lookup(LabeledMatchers.hasText("5")).tryQuery().isPresent());
    }

    /** Searches, then includes the first product found with the quantity, by keyboard (Enter). */
    private void include(String _search, String _cantidad) {
        // Ctrl+A makes each search replace the previous one in the field.
        clickOn("#searchField").push(KeyCode.CONTROL, KeyCode.A).write(_search).type(KeyCode.ENTER);
        write(_cantidad).type(KeyCode.ENTER);
    }

    private static String stock(String _producto) throws Exception {
        // The natural join matches on every column the two tables share; queryString gives null
        // when the product has no inventory row.
        return queryString("select existencia from inventario natural join productos where nombreproducto='" + _producto + "'");
    }


    /** Clicks the tax's check box with the product form scrolled to it (the list may hold many taxes), then to its end. */
    private void clickTax(String _impuesto) throws TimeoutException {
        CheckBox box = checkBox(_impuesto);
        ScrollPane form = node("#editBox");
        interact(() -> {
            // This uses the same scroll math as priceRow but without its guard for content that
            // fits: y over the scrollable height, capped at 1.
            double y = form.getContent().sceneToLocal(box.localToScene(0, 0)).getY();
            form.setVvalue(Math.min(1, y / (form.getContent().getLayoutBounds().getHeight() - form.getViewportBounds().getHeight())));
        });
        clickOn(box);
        // Scrolls to the end so that Guardar, at the form's foot, is in view.
        interact(() -> form.setVvalue(1));
        // Guardar lies at the form's foot, under the footer while an earlier message shows.
        Node message = node("#messageBox");
        // Waits up to ten seconds until the message box is hidden or translated 40 down, so it no
        // longer covers Guardar.
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> message.getTranslateY() == 40 || !message.isVisible());
    }
}
