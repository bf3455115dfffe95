/*
 * Drives the Operaciones screens, and the stay screens opened from them, through the menu. Each
 * test first calls catalogue() to insert its own rooms, rate, clients, guests and products named
 * with the suffix u, then acts through the UI and checks the outcome with SQL on TEST_DB. Tests
 * that need an existing stay create it with estadia(), which calls the insert stored procedure.
 * open and openEstadia then find that stay in Operaciones › Resumen by searching its code. Guests
 * are found by the text huesped() builds, and shows checks labels inside a box.
 */
package com.cyvorix.hotel.operaciones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvorix.hotel.DbTestBase;
import com.cyvorix.hotel.controls.CalendarioBoxController;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.Habitacion;

import java.time.LocalDate;

import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;
import org.testfx.matcher.control.LabeledMatchers;

/**
 * Operaciones (201, 202, 210) and the stay screens, run through the menu as a user does, each test
 * on rooms, rate, client, guests and products of its own.
 */
public class OperacionesTest extends DbTestBase {

    /**
     * Taken when the instance is made: at most nine digits of System.nanoTime. Under JUnit's
     * default per-method lifecycle each test gets its own value.
     */
    private final String u = String.valueOf(System.nanoTime() % 1000000000L);

    @Test
    public void nuevaEntradaOcupaLaHabitacionYCobraLaEstadia() throws Exception {
        catalogue();
        login("ADMIN", "admin");
        openMenu(false, "mnu_operaciones", "mnu_nueva_entrada");
        // The room link opens a picker where the room type is chosen before the room.
        clickOn("#habitacionLink");
        clickOn(cell("Tipo " + u));
        clickOn("Hab " + u);
        // Client, rate, season, service and the rate's price of 100 are each picked from their
        // lists.
        choose("#clientesList", "Cli " + u);
        choose("#tarifasList", "Tar " + u);
        choose("#temporadasList", "Tem " + u);
        choose("#serviciosList", "Ser " + u);
        choose("#preciosList", "100");
        addHuesped("D");
        clickOn("#obsField").write("Obs " + u);
        clickOn(text("btn_guardar"));
        String code = queryString("select codestadia from estadias where obs='Obs " + u + "'");
        // The footer reports the new stay's code, read back from the database by its unique obs.
        assertEquals(String.format(text("msg_estadia_x_registrada"), Integer.parseInt(code)), footer());
        // Check-in moves the room to status 2.
        assertEquals("2", queryString("select codstatus from habitaciones where nombrehabitacion='Hab " + u + "'"));
        // One night at 100 plus the product's 10 % tax.
        assertEquals("110.00", queryString("select sum(a.total)::numeric(10,2) from ventas_productos a join ventas b using (codventa) where b.codestadia=" + code));
        // The guest added through the search is stored on the stay by document "D" + u.
        assertEquals("D" + u, queryString("select documento from estadias_huespedes where codestadia=" + code));
    }

    @Test
    public void nuevaEntradaRechazaFaltasYUnaSalidaAntesDeLaEntrada() throws Exception {
        catalogue();
        login("ADMIN", "admin");
        openMenu(false, "mnu_operaciones", "mnu_nueva_entrada");
        // Saving an empty form focuses the room link, since a room is the first thing required.
        clickOn(text("btn_guardar"));
        assertTrue(((Node) node("#habitacionLink")).isFocused());
        clickOn("#habitacionLink");
        clickOn(cell("Tipo " + u));
        clickOn("Hab " + u);
        clickOn(text("btn_guardar"));
        // With a room but no guest, the footer asks for a guest.
        assertEquals(text("msg_debe_seleccionar_huesped"), footer());
        addHuesped("D");
        Node clientes = node("#clientesList");
        clickOn(text("btn_guardar"));
        // The client box is shaken and then focused.
        sleep(500);
        // With a guest but no client, saving puts the focus on the client list.
        assertTrue(clientes.isFocused());
        // Departure today at the check-out hour, before today's check-in hour.
        clickOn(text("lbl_salida"));
        Node calendar = lookup((Node n) -> n instanceof CalendarioBoxController).query();
        // The calendar is opened from the departure label, and today's day-of-month number is
        // clicked.
        clickOn(from(calendar).lookup(LabeledMatchers.hasText(String.valueOf(LocalDate.now().getDayOfMonth()))).<Node>query());
        clickOn(text("btn_guardar"));
        // A departure before the arrival is refused, and the room stays at status 1.
        assertEquals(text("msg_fecha_final_mayor_fecha_inicial"), footer());
        assertEquals("1", queryString("select codstatus from habitaciones where nombrehabitacion='Hab " + u + "'"));
    }

    @Test
    public void unaReservacionLlenaLaEntradaSinRepetirHuespedes() throws Exception {
        catalogue();
        // A reservation from today at 15:00 to two days later at 12:00, on this test's room,
        // client, rate, season and service, looked up by name. Its code is returned.
        String res = queryString(String.format("select sp_updatereservacion(0, date_trunc('day', now()) + interval '15 hours',"
                + " date_trunc('day', now()) + interval '2 days 12 hours', a.codtipo, a.codhabitacion, b.codcliente, c.codtarifa, d.codtemporada,"
                + " e.codservicio, 'Res %1$s', 100, 1, 200, 'TEST') from habitaciones a, clientes b, tarifas c, temporadas d, servicios e"
                + " where a.nombrehabitacion='Hab %1$s' and b.nombrecliente='Cli %1$s' and c.nombretarifa='Tar %1$s' and d.nombretemporada='Tem %1$s'"
                + " and e.nombreservicio='Ser %1$s'", u));
        // Guests D and E are attached to the reservation.
        execute(TEST_DB, String.format("select sp_insertreservacion_huesped(%1$s, 'D%2$s'); select sp_insertreservacion_huesped(%1$s, 'E%2$s')", res, u));
        login("ADMIN", "admin");
        openMenu(false, "mnu_operaciones", "mnu_nueva_entrada");
        // Guest D is added before the reservation is loaded, so D is already on the form when the
        // reservation brings D and E.
        addHuesped("D");
        clickOn(text("lbl_reservacion"));
        // The reservation is found by its code; choosing the room then fills the form.
        clickOn("#buscarField").write(res).type(KeyCode.ENTER);
        clickOn("Hab " + u);
        // Two guests, not three: loading the reservation does not add D a second time.
        assertEquals("2 " + text("lbl_registros").toUpperCase(), ((Label) node("#huespedesCountLabel")).getText());
        clickOn(text("btn_guardar"));
        String code = queryString("select codestadia from estadias where codreservacion=" + res);
        assertEquals("2", queryString("select count(*) from estadias_huespedes where codestadia=" + code));
        // After check-in the reservation's status is 4, and the stay's sales carry a price of 200.
        assertEquals("4", queryString("select status from reservaciones where codreservacion=" + res));
        assertEquals("200.00", queryString("select sum(precio)::numeric(10,2) from ventas_productos a join ventas b using (codventa) where b.codestadia=" + code));
    }

    @Test
    public void resumenBuscaYAbreLosDetalles() throws Exception {
        catalogue();
        // One stay that leaves in two days, and one in the other room whose departure was a day
        // ago.
        String code = estadia("Hab ", "D", "interval '2 days'");
        String vencida = estadia("Otra ", "E", "interval '-1 day'");
        login("ADMIN", "admin");
        openMenu(false, "mnu_operaciones", "lbl_resumen");
        // Searching by guest D's name finds only the first stay.
        search("NomD" + u);
        ListView<Estadia> lista = node("#lista");
        assertEquals(1, lista.getItems().size());
        // The overdue hashtag lists the stay whose departure has passed and leaves out the current
        // one.
        search(text("hash_vencidas"));
        assertTrue(lista.getItems().stream().anyMatch(e -> e.codEstadia == Integer.parseInt(vencida)));
        assertFalse(lista.getItems().stream().anyMatch(e -> e.codEstadia == Integer.parseInt(code)));
        openEstadia(code);
        assertEquals("Pais " + u, ((Label) node("#paisLabel")).getText());
        // The sales box shows the stay product's type name and the 220.00 total: two nights at 100
        // plus 10 % tax.
        assertTrue(shows("#ventasBox", "Aloj " + u));
        assertTrue(shows("#ventasBox", "220.00"));
    }

    @Test
    public void modificarCambiaClienteYHuespedesYElTotalCuentaCadaHuesped() throws Exception {
        catalogue();
        // The rate type is raised to 2 just for this login.
        execute(TEST_DB, "update valores set integervalue=2 where item='TIPOTARIFA'");
        String code = estadia("Hab ", "D", "interval '2 days'");
        execute(TEST_DB, String.format("select sp_insertestadia_huesped(%s, 'E%s')", code, u));
        // The rate type is read at login.
        login("ADMIN", "admin");
        // The table is put back to 1 right after login; the session keeps the 2 it already read.
        execute(TEST_DB, "update valores set integervalue=1 where item='TIPOTARIFA'");
        open(code);
        clickOn("#editButton");
        // Per person: 100 for 2 nights and 2 guests, then for 1 guest.
        assertEquals("400.00", ((Label) node("#totalLabel")).getText());
        // Removes guest E through the delete button inside the guest's details box.
        clickOn(huesped("E"));
        clickOn(from(lookup("#huespedDetailsBox")).lookup(text("btn_delete")).<Node>query());
        assertEquals("200.00", ((Label) node("#totalLabel")).getText());
        choose("#clientesList", "Otro " + u);
        TextField precio = node("#precioFinalField");
        // Clearing runs on the FX thread before the new price is typed. 150 for 2 nights and 1
        // guest gives 300.
        interact(precio::clear);
        clickOn(precio).write("150");
        assertEquals("300.00", ((Label) node("#totalLabel")).getText());
        clickOn(text("btn_guardar"));
        // Saving stores the other client, a single guest and the final price of 150.
        assertEquals("Otro " + u + " 1 150.00", queryString("select nombrecliente || ' ' || (select count(*) from estadias_huespedes where codestadia=" + code
                + ") || ' ' || precio::numeric(10,2) from estadias join clientes using (codcliente) where codestadia=" + code));
    }

    @Test
    public void extenderAgregaUnTramoYVendeLaExtension() throws Exception {
        catalogue();
        // The current departure: the 15th of next month at 12:00; the calendar opens on the 16th.
        String code = estadia("Hab ", "D", "(date_trunc('month', now()) + interval '1 month 14 days 12 hours' - now())");
        login("ADMIN", "admin");
        open(code);
        clickOn("#extenderButton");
        Node calendar = node("#calendario");
        // Choosing the current departure day as the new one is refused with the dates message.
        clickOn(from(calendar).lookup(LabeledMatchers.hasText("15")).<Node>query());
        clickOn(lookup(".button").match(LabeledMatchers.hasText(text("btn_extender"))).<Node>query());
        assertEquals(text("msg_fecha_final_mayor_fecha_inicial"), footer());
        // The 17th adds two nights beyond the 15th. The venta field is clicked before extending.
        clickOn(from(calendar).lookup(LabeledMatchers.hasText("17")).<Node>query());
        clickOn("#ventaField");
        clickOn(lookup(".button").match(LabeledMatchers.hasText(text("btn_extender"))).<Node>query());
        // The open room segment now ends on the 17th, with tipoingreso 2.
        assertEquals("17 2", queryString("select extract(day from fechasalidaestimada) || ' ' || tipoingreso from estadias_habitaciones"
                + " where cerrada=false and codestadia=" + code));
        // Two more nights at 100 plus tax.
        assertEquals("220.00", queryString("select total::numeric(10,2) from ventas_productos a join ventas b using (codventa) join productos c"
                + " using (codproducto) where c.nombreproducto='Ext " + u + "' and b.codestadia=" + code));
    }

    @Test
    public void cambiarHabitacionDejaLaAnteriorPorLimpiar() throws Exception {
        catalogue();
        String code = estadia("Hab ", "D", "interval '2 days'");
        login("ADMIN", "admin");
        open(code);
        clickOn("#cambiarButton");
        clickOn(cell("Tipo " + u));
        clickOn("Otra " + u);
        clickOn("#obsField").write("Ruido " + u);
        clickOn("#saveButton");
        // The old room is left at status 3 and the new one takes status 2.
        assertEquals("3 2", queryString("select a.codstatus || ' ' || b.codstatus from habitaciones a, habitaciones b"
                + " where a.nombrehabitacion='Hab " + u + "' and b.nombrehabitacion='Otra " + u + "'"));
        // The stay's current room is now the other room, and the change row keeps the typed obs.
        assertEquals("Otra " + u, queryString("select nombrehabitacion from estadias join habitaciones on codhabitacionactual=codhabitacion"
                + " where codestadia=" + code));
        assertEquals("Ruido " + u, queryString("select obs from estadias_cambios where codestadia=" + code));
    }

    @Test
    public void cerrarMuestraLaDeudaYDejaLaHabitacionPorLimpiar() throws Exception {
        catalogue();
        String code = estadia("Hab ", "D", "interval '2 days'");
        // A payment of 20 linked to this stay and its client.
        execute(TEST_DB, String.format("insert into clientes_pagos (codpagocliente, codcliente, origenpago, codestadia, tipopago, monto)"
                + " select coalesce(max(codpagocliente),0)+1, (select codcliente from estadias where codestadia=%s), 2, %s, 1, 20 from clientes_pagos", code, code));
        login("ADMIN", "admin");
        open(code);
        clickOn("#cerrarButton");
        // 220 sold (two nights and tax) less 20 paid.
        assertTrue(shows("#totalesBox", "200.00"));
        // Closing is confirmed through the button labeled with the close-stay menu text.
        clickOn(lookup(".button").match(LabeledMatchers.hasText(text("mnu_cerrar_estadia"))).<Node>query());
        accept();
        // The stay is closed and its room moves to status 3. The screen then offers restore.
        assertEquals("true 3", queryString("select a.cerrada || ' ' || b.codstatus from estadias a join habitaciones b on codhabitacionactual=codhabitacion"
                + " where codestadia=" + code));
        assertTrue(isShown("#restaurarButton"));
    }

    @Test
    public void facturarSinHuespedGuardaLaFacturaSinDocumento() throws Exception {
        catalogue();
        String code = estadia("Hab ", "D", "interval '2 days'");
        login("ADMIN", "admin");
        open(code);
        clickOn("#facturasButton");
        clickOn(text("btn_registrar_nueva_factura"));
        // The invoice form starts with the stay's guest D, shown as document, first name and last
        // name.
        assertEquals("D" + u + " - NomD" + u + " Ape " + u, ((Label) node("#huespedLabel")).getText());
        // The button beside the guest label clears it, leaving the label with null text.
        clickOn(from(lookup("#huespedLabel").<Node>query().getParent()).lookup(".button").<Node>query());
        assertNull(((Label) node("#huespedLabel")).getText());
        // Ticks the first sale's check box before invoicing.
        clickOn(from(lookup("#ventasList")).lookup(".check-box").<Node>query());
        clickOn(text("btn_facturar"));
        // One invoice with no document; coalesce prints the null as "null".
        assertEquals("1 null", queryString("select count(*) || ' ' || coalesce(max(documento), 'null') from facturas where codestadia=" + code));
    }

    @Test
    public void restaurarReabreLaEstadiaCerradaSalvoConLaHabitacionOcupada() throws Exception {
        catalogue();
        String code = estadia("Hab ", "D", "interval '2 days'");
        login("ADMIN", "admin");
        open(code);
        clickOn("#cerrarButton");
        clickOn(lookup(".button").match(LabeledMatchers.hasText(text("mnu_cerrar_estadia"))).<Node>query());
        accept();
        // Meanwhile guest E takes the room.
        String otra = estadia("Hab ", "E", "interval '2 days'");
        clickOn("#restaurarButton");
        accept();
        // Restoring is refused while another open stay holds the room, and the first stay stays
        // closed.
        assertTrue(footer().contains("La habitación está ocupada por otra estadía"));
        assertEquals("true", queryString("select cerrada || '' from estadias where codestadia=" + code));
        // Closing the other stay frees the room, so the next restore goes through.
        execute(TEST_DB, "select sp_cerrarestadia(" + otra + ", 'TEST')");
        clickOn("#restaurarButton");
        accept();
        // Stay and room segment are open again and the room is at status 2. fechasalida is null,
        // so coalesce appends nothing after the 2.
        assertEquals("false false 2", queryString("select a.cerrada || ' ' || b.cerrada || ' ' || c.codstatus || coalesce(b.fechasalida::text, '')"
                + " from estadias a join estadias_habitaciones b using (codestadia) join habitaciones c on c.codhabitacion=a.codhabitacionactual"
                + " where codestadia=" + code));
        assertTrue(isShown("#cerrarButton"));
        assertFalse(isShown("#restaurarButton"));
    }

    @Test
    public void limpiezaDejaLaHabitacionDisponible() throws Exception {
        catalogue();
        // Puts the room at status 3 so it is listed for cleaning.
        execute(TEST_DB, "update habitaciones set codstatus=3 where nombrehabitacion='Hab " + u + "'");
        login("ADMIN", "admin");
        openMenu(false, "mnu_operaciones", "mnu_limpieza");
        clickOn(cell("Hab " + u));
        clickOn(text("btn_marcar_limpia"));
        // Marking it clean sets status 1 and drops the room from the list.
        assertEquals("1", queryString("select codstatus from habitaciones where nombrehabitacion='Hab " + u + "'"));
        assertFalse(((ListView<Habitacion>) node("#habitacionesList")).getItems().stream().anyMatch(h -> h.nombreHabitacion.equals("Hab " + u)));
    }

    @Test
    public void eliminarBorraLaEstadiaYLiberaLaHabitacion() throws Exception {
        catalogue();
        String code = estadia("Hab ", "D", "interval '2 days'");
        login("ADMIN", "admin");
        open(code);
        clickOn("#deleteButton");
        accept();
        // Deleting removes the stay row and returns its room to status 1.
        assertEquals("0", queryString("select count(*) from estadias where codestadia=" + code));
        assertEquals("1", queryString("select codstatus from habitaciones where nombrehabitacion='Hab " + u + "'"));
    }

    @Test
    public void eliminarSeRechazaConPagosOFacturas() throws Exception {
        catalogue();
        String pagada = estadia("Hab ", "D", "interval '2 days'");
        String facturada = estadia("Otra ", "E", "interval '2 days'");
        // The first stay gets a payment of 20 and the second gets an invoice, so each has one
        // reason to refuse deletion.
        execute(TEST_DB, String.format("insert into clientes_pagos (codpagocliente, codcliente, origenpago, codestadia, tipopago, monto)"
                + " select coalesce(max(codpagocliente),0)+1, (select codcliente from estadias where codestadia=%1$s), 2, %1$s, 1, 20 from clientes_pagos;"
                + "insert into facturas (codfactura, codcliente, codestadia, fecharegistro) select coalesce(max(codfactura),0)+1,"
                + " (select codcliente from estadias where codestadia=%2$s), %2$s, '2000-01-01' from facturas", pagada, facturada));
        login("ADMIN", "admin");
        open(pagada);
        clickOn("#deleteButton");
        // Each refusal names its own reason, the payments here and the invoices below.
        assertEquals(text("msg_estadia_tiene_pagos"), footer());
        // Goes back through Inicio to Resumen before opening the second stay.
        openMenu(false, "lbl_inicio", "lbl_resumen");
        open(facturada);
        clickOn("#deleteButton");
        assertEquals(text("msg_estadia_tiene_facturas"), footer());
        // Neither stay was deleted.
        assertEquals("2", queryString("select count(*) from estadias where codestadia in (" + pagada + ", " + facturada + ")"));
    }

    @Test
    public void unHuespedSePuntua() throws Exception {
        catalogue();
        String code = estadia("Hab ", "D", "interval '2 days'");
        login("ADMIN", "admin");
        open(code);
        clickOn(text("btn_detalles"));
        // 7 of 10 on the slider's track.
        Node track = from(lookup("#scoreField")).lookup(".track").query();
        // Clicks the slider's track at 70 % of its width from the left edge, which sets the score
        // to 7.
        clickOn(point(track).atPosition(Pos.CENTER_LEFT).atOffset(new Point2D(track.getLayoutBounds().getWidth() * 0.7, 0)));
        clickOn("#obsField").write("Amable " + u);
        clickOn(text("btn_guardar"));
        // The score and obs are saved on the stay's guest row.
        assertEquals("7 Amable " + u, queryString("select score || ' ' || obs from estadias_huespedes where codestadia=" + code));
        back();
        // Back on the stay, the score label shows the saved 7.
        assertEquals("7", ((Label) node("#scoreLabel")).getText());
    }

    @Test
    public void pagosSeAgreganYSeEliminan() throws Exception {
        catalogue();
        String code = estadia("Hab ", "D", "interval '2 days'");
        // A local currency and, unless ADMIN has one, an open caja of ADMIN.
        execute(TEST_DB, "insert into monedas (codmoneda, nombremoneda, siglas, monedalocal, tasacambio) select (select coalesce(max(codmoneda),0)+1"
                + " from monedas), 'Local', 'L', true, 1 where not exists (select 1 from monedas where monedalocal);"
                + "insert into cajas (codcaja, nombrecaja, cerrada, loginactual) select (select coalesce(max(codcaja),0)+1 from cajas), 'Caja " + u + "',"
                + " false, 'ADMIN' where not exists (select 1 from cajas_operaciones where loginapertura='ADMIN' and cerrada=false);"
                + "insert into cajas_operaciones (codoperacion, codcaja, loginapertura, saldoapertura, cerrada) select (select coalesce(max(codoperacion),0)+1"
                + " from cajas_operaciones), codcaja, 'ADMIN', 0, false from cajas where nombrecaja='Caja " + u + "'");
        login("ADMIN", "admin");
        open(code);
        clickOn("#pagosButton");
        clickOn(text("btn_nuevo"));
        clickOn("#montoField").write("80");
        clickOn(text("btn_guardar"));
        // The stored amount reads back as "80".
        assertEquals("80", queryString("select monto from clientes_pagos where codestadia=" + code));
        back();
        // The stay's payments box shows the amount with two decimals.
        assertTrue(shows("#pagosBox", "80.00"));
        clickOn("#pagosButton");
        // The payment is found in the list by its cash payment label and deleted.
        clickOn(from(lookup("#pagosList").<Node>query()).lookup(text("lbl_pago_efectivo")).<Node>query());
        clickOn(text("btn_delete"));
        assertEquals("0", queryString("select count(*) from clientes_pagos where codestadia=" + code));
    }

    @Test
    public void ventasAbrenElPuntoDeVentaEnLaEstadia() throws Exception {
        catalogue();
        String code = estadia("Hab ", "D", "interval '2 days'");
        // Turns the extension product into a stocked good with a barcode, a price of 5 and 10
        // units in inventory.
        execute(TEST_DB, "update productos set codigobarra='B" + u + "', precio=5, servicio=false where nombreproducto='Ext " + u + "';"
                + "insert into inventario select codproducto, 10 from productos where nombreproducto='Ext " + u + "'");
        login("ADMIN", "admin");
        open(code);
        clickOn("#ventasButton");
        clickOn(text("btn_nuevo"));
        // The stay is fixed here: the ✕ beside it leaves it.
        clickOn(lookup(".button").match(LabeledMatchers.hasText("✕")).<Node>query());
        // Enters the barcode, then a quantity of 2.
        clickOn("#codigoField").write("B" + u).type(KeyCode.ENTER);
        write("2").type(KeyCode.ENTER);
        clickOn(text("btn_registrar_venta"));
        back();
        // The stay now lists two sales: the stay's own and the new one.
        assertEquals(2, ((ListView<?>) node("#ventasList")).getItems().size());
        // 2 units at 5 plus 10 % tax gives 11.00.
        assertEquals("11.00", queryString("select sum(total)::numeric(10,2) from ventas_productos a join ventas b using (codventa) join productos c"
                + " using (codproducto) where c.nombreproducto='Ext " + u + "' and b.codestadia=" + code));
    }

    @Test
    public void facturarVentasSubeElSaldoDelCliente() throws Exception {
        catalogue();
        String code = estadia("Hab ", "D", "interval '2 days'");
        login("ADMIN", "admin");
        open(code);
        clickOn("#facturasButton");
        clickOn(text("btn_registrar_nueva_factura"));
        // Invoices the stay's first sale.
        clickOn(from(lookup("#ventasList")).lookup(".check-box").<Node>query());
        clickOn(text("btn_facturar"));
        // The client's balance rises by the 220 invoiced, the sale is marked invoiced, and the
        // invoice document is guest D's.
        assertEquals("220.00 true D" + u, queryString("select c.saldo::numeric(10,2) || ' ' || v.facturada || ' ' || f.documento from ventas v"
                + " join facturas f using (codfactura) join clientes c on c.codcliente=f.codcliente where f.codestadia=" + code));
        assertEquals(1, ((ListView<?>) node("#facturasList")).getItems().size());
    }

    @Test
    public void sinPermisosLosBotonesQuedanDesactivados() throws Exception {
        catalogue();
        String code = estadia("Hab ", "D", "interval '2 days'");
        // A new level with permissions 200 and 201 only, and a user "OPE" + u on that level.
        execute(TEST_DB, String.format("insert into niveles (codnivel, nombrenivel) select max(codnivel)+1, 'Nivel %1$s' from niveles;"
                + "insert into niveles_permisos select codnivel, p from niveles, (values (200), (201)) v(p) where nombrenivel='Nivel %1$s';"
                + "insert into usuarios (userlogin, userpassword, codnivel, descripcion, foto) select 'OPE%1$s', 'YWRtaW4=', codnivel, '', ''"
                + " from niveles where nombrenivel='Nivel %1$s'", u));
        login("OPE" + u, "admin");
        open(code);
        // Each listed action button is disabled for this user, while editing stays enabled.
        for (String id : new String[] {"#deleteButton", "#ventasButton", "#pagosButton", "#cambiarButton", "#extenderButton", "#cerrarButton", "#facturasButton"}) {
            assertTrue(node(id).isDisabled(), id);
        }
        assertFalse(node("#editButton").isDisabled());
    }

    private boolean shows(String _box, String _text) {
        // True when some labeled node inside the box has exactly this text.
        return from(lookup(_box)).lookup(LabeledMatchers.hasText(_text)).tryQuery().isPresent();
    }

    /** Finds this test's guest _letter + u with the guest search of the form and adds it. */
    private void addHuesped(String _letter) {
        // Opens the guest search, types the document and presses Enter, then clicks the result.
        clickOn(text("lbl_buscar"));
        write(_letter + u).type(KeyCode.ENTER);
        clickOn(huesped(_letter));
    }

    private String huesped(String _letter) {
        // For letter D and u 123 this gives "D123 - NomD123 Ape 123 ()".
        return String.format("%2$s%1$s - Nom%2$s%1$s Ape %1$s ()", u, _letter);
    }

    /** Opens the stay from Operaciones › Resumen. */
    private void open(String _code) {
        openMenu(false, "mnu_operaciones", "lbl_resumen");
        openEstadia(_code);
    }

    private void search(String _text) {
        // Ctrl+A selects any earlier search, so the typed text replaces it.
        clickOn("#buscarField").push(KeyCode.CONTROL, KeyCode.A).write(_text).type(KeyCode.ENTER);
    }

    private void openEstadia(String _code) {
        search(_code);
        ListView<Estadia> lista = node("#lista");
        // Scrolls to the stay's index first, so its cell exists when it is looked up by code
        // below.
        int index = lista.getItems().stream().map(e -> e.codEstadia).toList().indexOf(Integer.parseInt(_code));
        interact(() -> lista.scrollTo(index));
        clickOn(from(lista).lookup(".list-cell").match((ListCell<Estadia> c) -> c.getItem() != null && c.getItem().codEstadia == Integer.parseInt(_code))
                .<Node>query());
    }

    /** An open stay in room _room + u of guest _letter + u, from now to now + _duracion, at 100 a night plus 10 % tax. */
    private String estadia(String _room, String _letter, String _duracion) throws Exception {
        // The stay product comes from PRODESTADIA. Room, client, rate, season and service are
        // looked up by their suffixed names, and the stored procedure returns the new stay's code.
        String code = queryString(String.format("select sp_insertestadia(0, (select integervalue from valores where item='PRODESTADIA'), now(), now() + %3$s,"
                + " a.codtipo, a.codhabitacion, b.codcliente, c.codtarifa, d.codtemporada, e.codservicio, '', 100, 1, 200, 'TEST', null)"
                + " from habitaciones a, clientes b, tarifas c, temporadas d, servicios e where a.nombrehabitacion='%2$s%1$s' and b.nombrecliente='Cli %1$s'"
                + " and c.nombretarifa='Tar %1$s' and d.nombretemporada='Tem %1$s' and e.nombreservicio='Ser %1$s'", u, _room, _duracion));
        // Guest letter + u is attached to the stay.
        execute(TEST_DB, String.format("select sp_insertestadia_huesped(%s, '%s%s')", code, _letter, u));
        return code;
    }

    /**
     * A location, a type with two rooms (Hab, Otra), two clients (Cli, Otro), a rate with price 100, a
     * season, a service, guests D and E from a country, and stay and extension products taxed 10 %,
     * made the stay and extension products of the hotel.
     */
    private void catalogue() throws Exception {
        // Each row gives a table, its key column, its name column and a name prefix.
        String[][] rows = {{"ubicaciones", "codubicacion", "nombreubicacion", "Ubic"}, {"tiposhabitacion", "codtipo", "nombretipo", "Tipo"},
            {"clientes", "codcliente", "nombrecliente", "Cli"}, {"clientes", "codcliente", "nombrecliente", "Otro"}, {"tarifas", "codtarifa", "nombretarifa", "Tar"},
            {"temporadas", "codtemporada", "nombretemporada", "Tem"}, {"servicios", "codservicio", "nombreservicio", "Ser"},
            {"paises", "codpais", "nombrepais", "Pais"}, {"tipos_producto", "codtipoproducto", "nombretipoproducto", "Aloj"},
            {"habitaciones", "codhabitacion", "nombrehabitacion", "Hab"}, {"habitaciones", "codhabitacion", "nombrehabitacion", "Otra"},
            {"productos", "codproducto", "nombreproducto", "Est"}, {"productos", "codproducto", "nombreproducto", "Ext"}};
        StringBuilder sql = new StringBuilder();
        for (String[] r : rows) {
            // Each insert takes key max+1, or 1 on an empty table, and names the row prefix + " "
            // + u.
            sql.append(String.format("insert into %s (%s, %s) select coalesce(max(%s),0)+1, '%s %s' from %s;", r[0], r[1], r[2], r[1], r[3], u, r[0]));
        }
        // Puts both rooms in the type and location with capacity 2, and prices the rate for this
        // type, season and service at 100. Guest D gets the country and E does not. Both products
        // become services of type Aloj taxed at 10 % and are made the stay and extension products,
        // with rate type 1.
        sql.append(String.format("update habitaciones set capacidad=2, codtipo=(select codtipo from tiposhabitacion where nombretipo='Tipo %1$s'),"
                + " codubicacion=(select codubicacion from ubicaciones where nombreubicacion='Ubic %1$s') where nombrehabitacion in ('Hab %1$s', 'Otra %1$s');"
                + "insert into tarifas_detalles (codtarifa, codtipo, codtemporada, codservicio, precio1) select a.codtarifa, b.codtipo, c.codtemporada, d.codservicio, 100"
                + " from tarifas a, tiposhabitacion b, temporadas c, servicios d where a.nombretarifa='Tar %1$s' and b.nombretipo='Tipo %1$s'"
                + " and c.nombretemporada='Tem %1$s' and d.nombreservicio='Ser %1$s';"
                + "insert into huespedes (tipodoc, documento, nombres, apellidos, codpais) select 1, 'D%1$s', 'NomD%1$s', 'Ape %1$s', codpais from paises where nombrepais='Pais %1$s';"
                + "insert into huespedes (tipodoc, documento, nombres, apellidos) values (1, 'E%1$s', 'NomE%1$s', 'Ape %1$s');"
                + "insert into impuestos (codimpuesto, nombreimpuesto, siglas, tasa) select coalesce(max(codimpuesto),0)+1, 'Imp %1$s', 'I', 10 from impuestos;"
                + "update productos set servicio=true, codtipoproducto=(select codtipoproducto from tipos_producto where nombretipoproducto='Aloj %1$s')"
                + " where nombreproducto in ('Est %1$s', 'Ext %1$s');"
                + "insert into productos_impuestos select a.codproducto, b.codimpuesto from productos a, impuestos b where a.nombreproducto in ('Est %1$s', 'Ext %1$s')"
                + " and b.nombreimpuesto='Imp %1$s';"
                + "update valores set integervalue=(select codproducto from productos where nombreproducto='Est %1$s') where item='PRODESTADIA';"
                + "update valores set integervalue=(select codproducto from productos where nombreproducto='Ext %1$s') where item='PRODEXTENSION';"
                + "update valores set integervalue=1 where item='TIPOTARIFA'", u));
        // Every statement runs in a single execute call.
        execute(TEST_DB, sql.toString());
    }
}
