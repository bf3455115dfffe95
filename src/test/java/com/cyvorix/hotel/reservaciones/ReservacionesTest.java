/*
 * Drives the reservation screens through the menu and UI clicks, then checks the outcome in the
 * database with queryString. catalogue() creates a location, type, room, client, rate, season,
 * service, price row and guest, each named with the suffix u, so lookups by name find only this
 * test's rows. reservacion() makes a pending reservation directly through stored functions for
 * tests that start from an existing one. Its SQL selects those named rows, so catalogue() must run
 * first. bar() finds a reservation's bar in the summary by the code held in its user data.
 */
package com.cyvorix.hotel.reservaciones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvorix.hotel.DbTestBase;
import com.cyvorix.hotel.controls.CalendarioBoxController;

import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.testfx.matcher.control.LabeledMatchers;

/**
 * Reservaciones (301-307) run through the menu as a user does, each on its own room, rate and
 * guest.
 */
// Runs early, before the other areas' rows crowd its lists and price grid.
@Order(3)
public class ReservacionesTest extends DbTestBase {

    /**
     * Set when the test instance is made; nanoTime modulo 10^9 gives at most nine digits to append
     * to every name.
     */
    private final String u = String.valueOf(System.nanoTime() % 1000000000L);

    @Test
    public void nuevaReservacionSeGuardaYSeVeEnElResumen() throws Exception {
        catalogue();
        login("ADMIN", "admin");
        openMenu(false, "mnu_reservaciones", "mnu_nueva");
        clickOn("#habitacionLink");
        clickOn(cell("Tipo " + u));
        clickOn("Hab " + u);
        // Each entry is a "selector:prefix" pair. The list is opened, then the entry named prefix
        // + u is clicked.
        for (String combo : new String[] {"#clientesList:Cli ", "#tarifasList:Tar ", "#temporadasList:Tem ", "#serviciosList:Ser "}) {
            clickOn(combo.split(":")[0]);
            clickOn(combo.split(":")[1] + u);
        }
        clickOn("#precioFinalField").write("50");
        clickOn(text("lbl_buscar"));
        write("D" + u).type(KeyCode.ENTER);
        clickOn(String.format("D%s - Nom %s Ape %s ()", u, u, u));
        clickOn(text("btn_guardar"));
        // The new row is found by status 1, a total of 50 and this test's room, and the highest
        // such code is taken.
        String code = queryString(inRoom("select max(codreservacion) from reservaciones where status=1 and total=50"));
        // The footer message is formatted with the code as an integer.
        assertEquals(String.format(text("msg_reservacion_x_registrada"), Integer.parseInt(code)), footer());
        assertEquals("D" + u, queryString("select documento from reservaciones_huespedes where codreservacion=" + code));

        openMenu(false, "mnu_reservaciones", "lbl_resumen");
        assertTrue(bar(code).isVisible());
    }

    @Test
    public void porPersonaElTotalSigueALosHuespedes() throws Exception {
        catalogue();
        // Adds a second guest E and sets TIPOTARIFA to 2 before logging in.
        execute(TEST_DB, "insert into huespedes (tipodoc, documento, nombres, apellidos) values (1, 'E" + u + "', 'Nom " + u + "', 'Ape " + u + "');"
                + "update valores set integervalue=2 where item='TIPOTARIFA'");
        // The rate type is read at login.
        login("ADMIN", "admin");
        // Set back to 1 right after login so later logins see the usual value, while this session
        // keeps the type it read.
        execute(TEST_DB, "update valores set integervalue=1 where item='TIPOTARIFA'");
        openMenu(false, "mnu_reservaciones", "mnu_nueva");
        clickOn("#precioFinalField").write("40");
        for (String d : new String[] {"D", "E"}) {
            clickOn(text("lbl_buscar"));
            write(d + u).type(KeyCode.ENTER);
            clickOn(String.format("%s%s - Nom %s Ape %s ()", d, u, u, u));
        }
        // 40 for one night and two guests, then for one.
        assertEquals("80.00", ((Label) node("#totalLabel")).getText());
        // Selects guest E in the guest list, then deletes that guest from the details box, so the
        // total drops to the price for one guest.
        clickOn(from(lookup("#huespedesList").<Node>query()).lookup(String.format("E%s - Nom %s Ape %s ()", u, u, u)).<Node>query());
        clickOn(from(lookup("#huespedDetailsBox")).lookup(text("btn_delete")).<Node>query());
        assertEquals("40.00", ((Label) node("#totalLabel")).getText());
    }

    @Test
    public void unaSalidaAntesDeLaEntradaSeRechaza() throws Exception {
        // The reservation count is taken before the attempt; an unchanged count afterwards shows
        // nothing was saved.
        String before = queryString("select count(*) from reservaciones");
        login("ADMIN", "admin");
        openMenu(false, "mnu_reservaciones", "mnu_nueva");
        clickOn(text("lbl_salida"));
        // Today at the departure hour, before today's arrival hour.
        Node calendar = lookup((Node n) -> n instanceof CalendarioBoxController).query();
        // Picks today's day number in the departure calendar.
        clickOn(from(calendar).lookup(LabeledMatchers.hasText(String.valueOf(LocalDate.now().getDayOfMonth()))).<Node>query());
        clickOn(text("btn_guardar"));
        assertEquals(text("msg_fecha_final_mayor_fecha_inicial"), footer());
        assertEquals(before, queryString("select count(*) from reservaciones"));
    }

    @Test
    public void disponibilidadAbreUnaReservacionConLasFechasElegidas() throws Exception {
        catalogue();
        login("ADMIN", "admin");
        openMenu(false, "mnu_reservaciones", "mnu_disponibilidad");
        // The departure: the first of the month after next, through the month and year lists.
        LocalDate next = LocalDate.now().plusMonths(2).withDayOfMonth(1);
        Node hasta = lookup("#hastaField").query();
        clickOn(from(hasta).lookup("#titleButton").<Node>query());
        clickOn(from(hasta).lookup(String.valueOf(next.getYear())).<Node>query());
        // The month is matched by its full name in the default locale.
        clickOn(from(hasta).lookup(new DateFormatSymbols().getMonths()[next.getMonthValue() - 1]).<Node>query());
        clickOn(cell("Tipo " + u));
        clickOn("Hab " + u);
        // For example, 40 nights from today gives "40d, 0h  -> 40d"; note the two spaces before
        // the arrow.
        long nights = ChronoUnit.DAYS.between(LocalDate.now(), next);
        assertEquals("Hab " + u, ((Labeled) node("#habitacionLink")).getText());
        assertEquals(String.format("%dd, 0h  -> %dd", nights, nights), ((Label) node("#timeLabel")).getText());
    }

    @Test
    public void resumenFiltraBuscaYRegistraPagos() throws Exception {
        catalogue();
        String code = reservacion("Hab ");
        // A local currency and, unless ADMIN has one, an open caja of ADMIN.
        execute(TEST_DB, "insert into monedas (codmoneda, nombremoneda, siglas, monedalocal, tasacambio) select (select coalesce(max(codmoneda),0)+1"
                + " from monedas), 'Local', 'L', true, 1 where not exists (select 1 from monedas where monedalocal);"
                + "insert into cajas (codcaja, nombrecaja, cerrada, loginactual) select (select coalesce(max(codcaja),0)+1 from cajas), 'Caja " + u + "',"
                + " false, 'ADMIN' where not exists (select 1 from cajas_operaciones where loginapertura='ADMIN' and cerrada=false);"
                + "insert into cajas_operaciones (codoperacion, codcaja, loginapertura, saldoapertura, cerrada) select (select coalesce(max(codoperacion),0)+1"
                + " from cajas_operaciones), codcaja, 'ADMIN', 0, false from cajas where nombrecaja='Caja " + u + "'");
        login("ADMIN", "admin");
        openMenu(false, "mnu_reservaciones", "lbl_resumen");
        clickOn(text("lbl_tipo"));
        clickOn(cell("Tipo " + u));
        // Filtering by this test's type leaves a single room row in the summary.
        assertEquals(1, ((Pane) node("#habitacionesPane")).getChildren().size());
        assertTrue(bar(code).isVisible());

        clickOn(text("lbl_buscar_reservaciones"));
        clickOn("#buscarField").write("D" + u).type(KeyCode.ENTER);
        // Searching by the guest's document must list exactly this reservation.
        assertEquals(1, ((ListView<?>) node("#lista")).getItems().size());
        clickOn("Hab " + u);
        clickOn("#pagosButton");
        clickOn(text("btn_nuevo"));
        clickOn("#montoField").write("80");
        clickOn(text("btn_guardar"));
        String pago = queryString("select codpagocliente from clientes_pagos where codreservacion=" + code);
        // The payment of 80 must also appear as a cash-register income in ADMIN's open operation.
        assertEquals("80", queryString("select monto from cajas_ingresos where codpagocliente=" + pago
                + " and codoperacion=(select codoperacion from cajas_operaciones where loginapertura='ADMIN' and cerrada=false)"));

        clickOn(from(lookup("#pagosList").<Node>query()).lookup(text("lbl_pago_efectivo")).<Node>query());
        clickOn(text("btn_delete"));
        assertEquals("0", queryString("select count(*) from clientes_pagos where codreservacion=" + code));
        // Deleting the payment must remove both the payment and its cash-register income.
        assertEquals("0", queryString("select count(*) from cajas_ingresos where codpagocliente=" + pago));
    }

    @Test
    public void resumenLlevaAlFinDelMesLoQueSaleDespues() throws Exception {
        catalogue();
        // A second room, Otra, copies the type and location of this test's room, so it shows under
        // the same filter.
        execute(TEST_DB, "insert into habitaciones (codhabitacion, nombrehabitacion, capacidad, codtipo, codubicacion) select (select max(codhabitacion)+1"
                + " from habitaciones), 'Otra " + u + "', 2, codtipo, codubicacion from habitaciones where nombrehabitacion='Hab " + u + "'");
        // From late last month to the 5th of the next, and from the 26th to the 28th of the next.
        String todo = reservacion("Otra ", "interval '-5 days 15 hours'", "interval '1 month 4 days 12 hours'");
        String fin = reservacion("Hab ", "interval '25 days 15 hours'", "interval '1 month 27 days 12 hours'");
        login("ADMIN", "admin");
        openMenu(false, "mnu_reservaciones", "lbl_resumen");
        // The width that stands for the whole current month.
        double mes = ((Pane) node("#reservacionesPane")).getPrefWidth();
        // The reservation covering the whole month is clipped at both ends, so its bar starts at 0
        // and spans the full width.
        assertEquals(0, AnchorPane.getLeftAnchor(bar(todo)));
        assertEquals(mes, bar(todo).getPrefWidth());
        // The reservation leaving next month is cut at the month's right edge. The 0.01 tolerance
        // absorbs double arithmetic.
        assertEquals(mes, AnchorPane.getLeftAnchor(bar(fin)) + bar(fin).getPrefWidth(), 0.01);
    }

    @Test
    public void losDetallesModificanYEliminan() throws Exception {
        catalogue();
        String code = reservacion("Hab ");
        login("ADMIN", "admin");
        openMenu(false, "mnu_reservaciones", "lbl_resumen");
        // fire() runs on the FX thread through interact and opens the reservation's details.
        interact(bar(code)::fire);
        clickOn("#editButton");
        clickOn("#obsField").write("Cambio " + u);
        clickOn(text("btn_guardar"));
        assertEquals("Cambio " + u, queryString("select obs from reservaciones where codreservacion=" + code));
        // Saving the edited observation must keep the reservation's guest.
        assertEquals("D" + u, queryString("select documento from reservaciones_huespedes where codreservacion=" + code));

        clickOn("#deleteButton");
        // Accepts the confirmation dialog; the row must then be gone.
        accept();
        assertEquals("0", queryString("select count(*) from reservaciones where codreservacion=" + code));
    }

    @Test
    public void confirmarYAnularPendientes() throws Exception {
        catalogue();
        execute(TEST_DB, "insert into habitaciones (codhabitacion, nombrehabitacion, capacidad, codtipo, codubicacion) select (select max(codhabitacion)+1"
                + " from habitaciones), 'Otra " + u + "', 2, codtipo, codubicacion from habitaciones where nombrehabitacion='Hab " + u + "'");
        String first = reservacion("Hab ");
        String second = reservacion("Otra ");
        login("ADMIN", "admin");
        openMenu(false, "mnu_reservaciones", "mnu_confirmar_anular");
        clickOn(cell("Hab " + u));
        clickOn(text("btn_guardar"));
        // Confirming the first reservation sets its status to 2.
        assertEquals("2", queryString("select status from reservaciones where codreservacion=" + first));

        clickOn(cell("Otra " + u));
        clickOn("#anularField");
        clickOn("#obsField").write("Cancelada " + u);
        clickOn(text("btn_guardar"));
        // Cancelling sets status 3 and stores the typed text in obsanulacion.
        assertEquals("3 Cancelada " + u, queryString("select status || ' ' || obsanulacion from reservaciones where codreservacion=" + second));
    }

    private ReservacionItemController bar(String _code) {
        // Compares the code as an Integer with the node's user data, so only a bar whose user data
        // is that Integer matches.
        return lookup((Node n) -> n instanceof ReservacionItemController && Integer.valueOf(_code).equals(n.getUserData())).query();
    }

    private String inRoom(String _sql) {
        // Appends an "and" condition, so _sql must already end in a where clause.
        return _sql + " and codhabitacion=(select codhabitacion from habitaciones where nombrehabitacion='Hab " + u + "')";
    }

    /** A location, type, room, client, rate with a price, season, service and guest of this test's own. */
    private void catalogue() throws Exception {
        // Each of these six tables gets its next code and the name "prefix u", for example "Tipo "
        // followed by u.
        String[][] rows = {{"ubicaciones", "codubicacion", "nombreubicacion", "Ubic"}, {"tiposhabitacion", "codtipo", "nombretipo", "Tipo"},
            {"clientes", "codcliente", "nombrecliente", "Cli"}, {"tarifas", "codtarifa", "nombretarifa", "Tar"},
            {"temporadas", "codtemporada", "nombretemporada", "Tem"}, {"servicios", "codservicio", "nombreservicio", "Ser"}};
        StringBuilder sql = new StringBuilder();
        for (String[] r : rows) {
            sql.append(String.format("insert into %s (%s, %s) select coalesce(max(%s),0)+1, '%s %s' from %s;", r[0], r[1], r[2], r[1], r[3], u, r[0]));
        }
        // The room has capacity 2. One price row of 50 in precio1 is written for this test's rate,
        // type, season and service, and the guest D u is added. %1$s reuses u throughout.
        sql.append(String.format("insert into habitaciones (codhabitacion, nombrehabitacion, capacidad, codtipo, codubicacion) select coalesce(max(codhabitacion),0)+1,"
                + " 'Hab %1$s', 2, (select codtipo from tiposhabitacion where nombretipo='Tipo %1$s'),"
                + " (select codubicacion from ubicaciones where nombreubicacion='Ubic %1$s') from habitaciones;"
                + "insert into tarifas_detalles (codtarifa, codtipo, codtemporada, codservicio, precio1) select a.codtarifa, b.codtipo, c.codtemporada, d.codservicio, 50"
                + " from tarifas a, tiposhabitacion b, temporadas c, servicios d where a.nombretarifa='Tar %1$s' and b.nombretipo='Tipo %1$s'"
                + " and c.nombretemporada='Tem %1$s' and d.nombreservicio='Ser %1$s';"
                + "insert into huespedes (tipodoc, documento, nombres, apellidos) values (1, 'D%1$s', 'Nom %1$s', 'Ape %1$s')", u));
        execute(TEST_DB, sql.toString());
    }

    /** A pending reservation of the room _room + u, with this test's guest, early in the current month. */
    private String reservacion(String _room) throws Exception {
        // Both offsets are added to the first of the month: the stay runs from the 3rd at 15:00 to
        // the 5th at 12:00.
        return reservacion(_room, "interval '2 days 15 hours'", "interval '4 days 12 hours'");
    }

    /** The same from and to the given intervals after the first of the current month. */
    private String reservacion(String _room, String _entrada, String _salida) throws Exception {
        // Rows are found by name: the room by _room + u, and the rest by their prefix + u. The
        // function's result is taken as the new reservation's code.
        String code = queryString(String.format("select sp_updatereservacion(0, date_trunc('month', now()) + %3$s,"
                + " date_trunc('month', now()) + %4$s, a.codtipo, a.codhabitacion, b.codcliente, c.codtarifa, d.codtemporada,"
                + " e.codservicio, '', 50, 1, 100, 'TEST') from habitaciones a, clientes b, tarifas c, temporadas d, servicios e"
                + " where a.nombrehabitacion='%2$s%1$s' and b.nombrecliente='Cli %1$s' and c.nombretarifa='Tar %1$s' and d.nombretemporada='Tem %1$s'"
                + " and e.nombreservicio='Ser %1$s'", u, _room, _entrada, _salida));
        // Links this test's guest D u to the new reservation.
        execute(TEST_DB, String.format("select sp_insertreservacion_huesped(%s, 'D%s')", code, u));
        return code;
    }
}
