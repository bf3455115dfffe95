/*
 * Drives the running program against the shared test database that DbTestBase builds, through the
 * connection form, the login form, the menus and the Inicio and Consola screens, and checks each
 * result both on screen and with direct SQL. Backup and restore are run by calling the connection
 * form's file methods by reflection in place of its file dialog, then waiting on its worker
 * through waitForWorker. Rows the tests need are inserted with SQL under codes taken as max plus
 * one (one on an empty table), so they don't clash with rows earlier tests left behind.
 * theCheckFollowsTheStoredVersion puts dbversion back to 16 in a finally block, since every test
 * shares the one database.
 */
package com.cyvorix.hotel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.inicio.DashboardController;
import com.cyvorix.hotel.otros.HuespedesController;
import com.cyvorix.hotel.reservaciones.ReservacionItemController;
import com.cyvorix.hotel.settings.DbConnectionController;
import com.cyvorix.hotel.settings.NivelPermisosController;
import com.cyvorix.hotel.settings.NivelesController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.Test;

/** The connection form on a database the program built, the login, the menus, Inicio and Consola. */
public class DatabaseTest extends DbTestBase {

    /**
     * A second database, filled from the backup; the restore test drops it first, because Probar
     * must report it as not found before the restore runs.
     */
    private static final String RESTORED_DB = TEST_DB + "_restaurada";

    /** Hands a file to the connection form as its file dialog does; returns the worker's last message. */
    private String runWithFile(String _method, File _file) throws Exception {
        // The form is found by its type, not by an id.
        DbConnectionController form = lookup((Node n) -> n instanceof DbConnectionController).query();
        // The method is looked up with a single File parameter, and setAccessible lets the call
        // reach it whatever its access.
        Method m = DbConnectionController.class.getDeclaredMethod(_method, File.class);
        m.setAccessible(true);
        // The whole call runs on the JavaFX thread, with the panels disabled before the method
        // starts its worker; waitForWorker then waits for #mainBox to be enabled again.
        interact(() -> {
            form.disablePanels(true);
            try {
                m.invoke(form, _file);
            } catch (ReflectiveOperationException ex) {
                // A lambda passed to interact can't throw checked exceptions; an exception thrown
                // inside the method arrives as InvocationTargetException, which is a
                // ReflectiveOperationException, so it is rethrown here too.
                throw new IllegalStateException(ex);
            }
        });
        // The progress label's text once the worker has ended, for example a message beginning
        // with OK.
        return waitForWorker();
    }

    @Test
    public void theBuiltDatabaseChecksOkAndVerifies() throws Exception {
        clickOn("Conexión");
        clickOn("Probar");
        assertTrue(isShown("#okPanel"));
        assertTrue(isShown("#backupButton"));
        clickOn("Verificar");
        waitForProgress();
    }

    @Test
    public void aBackupRestoredUnderANewNameHoldsTheSameRowsAndLogsIn() throws Exception {
        execute("postgres", "drop database if exists " + RESTORED_DB);
        // Two marker rows the backup must carry: a country, and a client whose saldo is -0.5, so
        // that a negative fraction is checked as well.
        execute(TEST_DB, "insert into paises (codpais, nombrepais) select coalesce(max(codpais),0)+1, 'Respaldolandia' from paises;"
                + "insert into clientes (codcliente, nombrecliente, saldo) select coalesce(max(codcliente),0)+1, 'Respaldolandia', -0.5 from clientes");
        File backup = File.createTempFile("eslyhotel", ".bak");
        clickOn("Conexión");
        clickOn("Probar");
        // a file that takes no data (a full disk) fails the backup
        assertFalse(runWithFile("runBackup", new File("/dev/full")).startsWith("OK"));
        // A backup to a temporary file must end in OK and leave a file holding data.
        assertTrue(runWithFile("runBackup", backup).startsWith("OK"));
        assertTrue(backup.length() > 0);

        TextField database = node("#databaseField");
        // Set straight on the JavaFX thread, which replaces the whole name at once.
        interact(() -> database.setText(RESTORED_DB));
        clickOn("Probar");
        assertTrue(isShown("#notFoundPanel"));
        assertTrue(runWithFile("runRestore", backup).startsWith("OK"));
        // Guardar stores the connection to the restored database, so the login below is checked
        // against it.
        clickOn("Guardar");
        login("ADMIN", "admin");
        assertEquals("ADMIN", ((Label) node("#userLabel")).getText());
        // The query joins the country count and the client's saldo into one text: "1 -0.5" means
        // exactly one marker country came back and the saldo kept its sign and fraction.
        try (var cn = connect(RESTORED_DB); var st = cn.createStatement();
                var rs = st.executeQuery("select (select count(*) from paises where nombrepais='Respaldolandia') || ' ' || saldo"
                        + " from clientes where nombrecliente='Respaldolandia'")) {
            rs.next();
            assertEquals("1 -0.5", rs.getString(1));
        }
    }

    @Test
    public void aDatabaseThatTakesNoConnectionsIsNotConnected() throws Exception {
        // A database that exists but refuses every connection; Probar must neither show the OK
        // panel nor treat it as missing.
        String name = TEST_DB + "_cerrada";
        execute("postgres", "drop database if exists " + name);
        execute("postgres", "create database " + name);
        execute("postgres", "alter database " + name + " allow_connections false");
        clickOn("Conexión");
        TextField server = node("#serverField"), database = node("#databaseField");
        interact(() -> database.setText(name));
        clickOn("Probar");
        // The form marks the server field as required-field in place of its id.
        assertEquals("required-field", server.getId());
        assertFalse(isShown("#okPanel"));
    }

    @Test
    public void aNameTypedWithCapitalsIsCreatedFoundAndLoggedInto() throws Exception {
        // Dropped first, so Crear has to build it.
        execute("postgres", "drop database if exists " + TEST_DB + "_mayusculas");
        clickOn("Conexión");
        TextField database = node("#databaseField");
        // The typed name has capitals, for example ESLYHOTEL_TEST_Mayusculas; after Crear a second
        // Probar must find it, and the login must work on it.
        interact(() -> database.setText(TEST_DB.toUpperCase() + "_Mayusculas"));
        clickOn("Probar");
        clickOn("Crear");
        waitForProgress();
        clickOn("Probar");
        assertTrue(isShown("#okPanel"));
        clickOn("Guardar");
        login("ADMIN", "admin");
        assertEquals("ADMIN", ((Label) node("#userLabel")).getText());
    }

    @Test
    public void theCheckFollowsTheStoredVersion() throws Exception {
        try {
            // Version 15 must show the database-upgrade panel and 17 the system-upgrade panel;
            // after a login on 17 the footer shows msg_app_needs_upgrade.
            execute(TEST_DB, "update valores set integervalue=15 where item='dbversion'");
            clickOn("Conexión");
            clickOn("Probar");
            assertTrue(isShown("#dbUpgradePanel"));
            execute(TEST_DB, "update valores set integervalue=17 where item='dbversion'");
            clickOn("Probar");
            assertTrue(isShown("#systemUpgradePanel"));
            clickOn("Guardar");
            login("ADMIN", "admin");
            assertEquals(Util.getLangString("msg_app_needs_upgrade"), footer());
        } finally {
            // Put back even when an assertion fails, as later tests run on the same database.
            execute(TEST_DB, "update valores set integervalue=16 where item='dbversion'");
        }
    }

    @Test
    public void aWrongPasswordAndAnUnknownLoginAreRefused() {
        // Both fields are held before the attempts, because a shake replaces their ids with
        // required-field and they can't be looked up by id afterwards.
        TextField login = node("#loginField");
        TextField password = node("#passwordField");
        login("ADMIN", "otra");
        assertEquals(Util.getLangString("msg_pwd_incorrecto"), footer());
        assertEquals("required-field", password.getId());
        sleep(500);
        login("NADIE", "admin");
        assertEquals(Util.getLangString("msg_usuario_no_encontrado"), footer());
        assertEquals("required-field", login.getId());
    }

    @Test
    public void theLoginShowsHotelAndUserBuildsTheMenusAndLogsOut() throws Exception {
        login("ADMIN", "admin");
        // The title bar shows after a login; StartTest checks that it is hidden before one.
        assertTrue(EslyHotel.wrapper.titleBar.isVisible());
        assertEquals(queryString("select stringvalue from valores where item='HOTEL'"), ((Label) node("#hotelLabel")).getText());
        assertEquals("ADMIN", ((Label) node("#userLabel")).getText());
        Node content = EslyHotel.wrapper.mainContainer;
        // The menu button slides the main container down by 200 and back to 0; each 400 ms sleep
        // waits out that movement.
        clickOn("#menuButton");
        sleep(400);
        assertEquals(200, content.getTranslateY());
        ListView<?> menus = node("#menuList");
        // Seven menus under Inicio and six under the settings button.
        assertEquals(7, menus.getItems().size());
        clickOn("#settingsButton");
        assertEquals(6, menus.getItems().size());
        clickOn("#menuButton");
        sleep(400);
        assertEquals(0, content.getTranslateY());
        // Sistema, then Niveles; Permisos on the first nivel opens its permissions screen, and
        // back returns to the Niveles list.
        openMenu(true, "lbl_sistema", "lbl_niveles");
        ListView<?> niveles = node("#lista");
        interact(() -> niveles.getSelectionModel().select(0));
        clickOn(Util.getLangString("btn_permisos"));
        assertTrue(lookup((Node n) -> n instanceof NivelPermisosController).tryQuery().isPresent());
        back();
        assertTrue(lookup((Node n) -> n instanceof NivelesController).tryQuery().isPresent());
        // Clicking the user's name logs out to the login form.
        clickOn("#userLabel");
        assertTrue(node("#loginField").isVisible());
    }

    @Test
    public void inicioCountsExpiredAndAboutToExpireStays() throws Exception {
        login("ADMIN", "admin");
        sleep(500);
        // Totals before the inserts; the assertions only compare each one against its own count
        // plus one.
        int vencidas = total("#estadiasVencidasTotal");
        int porVencer = total("#estadiasPorVencerTotal");
        int code = Integer.parseInt(queryString("select coalesce(max(codestadia),0)+1 from estadias"));
        // Estimated departures relative to today at 00:00: minus 12 hours (yesterday at noon) must
        // count as expired, plus 23 hours (today at 23:00) as about to expire, and plus 36 hours
        // (tomorrow at noon) as neither, so each total rises by exactly one.
        addStay(code, "date_trunc('day', now()) - interval '12 hours'");
        addStay(code + 1, "date_trunc('day', now()) + interval '23 hours'");
        addStay(code + 2, "date_trunc('day', now()) + interval '36 hours'");
        // The static data.__resumenLastUpdate is set to null before Actualizar, and the totals are
        // expected to include the three new stays afterwards.
        Field lastUpdate = data.class.getDeclaredField("__resumenLastUpdate");
        lastUpdate.setAccessible(true);
        lastUpdate.set(null, null);
        clickOn(Util.getLangString("btn_actualizar"));
        sleep(500);
        assertEquals(vencidas + 1, total("#estadiasVencidasTotal"));
        assertEquals(porVencer + 1, total("#estadiasPorVencerTotal"));
        // Clicking a total opens its list: the stays about to expire open ResumenController, and
        // the guests total opens HuespedesController.
        clickOn("#estadiasPorVencerTotal");
        assertTrue(lookup((Node n) -> n instanceof com.cyvorix.hotel.operaciones.ResumenController).tryQuery().isPresent());
        back();
        clickOn("#huespedesTotal");
        assertTrue(lookup((Node n) -> n instanceof HuespedesController).tryQuery().isPresent());
    }

    @Test
    public void consolaShowsTheMonthsReservationsAndStaysAndTheirDetails() throws Exception {
        // Room 1 and code 1 of each catalogue that a reservation refers to.
        int room = ensureRoom();
        int code = Integer.parseInt(queryString("select coalesce(max(codreservacion),0)+1 from reservaciones"));
        // From late last month to the 5th of the next.
        execute(TEST_DB, String.format("insert into reservaciones (codreservacion, fechaentrada, fechasalida, codtipo, codhabitacion, codcliente,"
                + " codtarifa, codtemporada, codservicio, obs, obsanulacion, status, precio, tipotarifa, total, loginregistro, loginedicion)"
                + " select %d, date_trunc('month', now()) - interval '5 days', date_trunc('month', now()) + interval '1 month 4 days', codtipo, %d, 1, 1, 1, 1,"
                + " '', '', 1, 10, 1, 20, 'ADMIN', 'ADMIN' from habitaciones where codhabitacion=%d", code, room, room));
        // A stay of two guests in another room from the 21st to the 28th of next month.
        int stay = Integer.parseInt(queryString("select coalesce(max(codestadia),0)+1 from estadias"));
        // The stay goes in a new room, max plus one, and it enters on this month's 21st at 15:00
        // and leaves on the 28th of next month, so its bar starts inside the month and runs past
        // its end; the guests' documents are made distinct by the stay code.
        execute(TEST_DB, String.format("insert into habitaciones (codhabitacion, nombrehabitacion, codtipo, codubicacion, codstatus)"
                + " select max(codhabitacion)+1, 'Consola %1$d', 1, 1, 2 from habitaciones;"
                + "insert into estadias (codestadia, codcliente, codtarifa, codtemporada, codservicio, codhabitacionactual, cerrada)"
                + " select %1$d, 1, 1, 1, 1, max(codhabitacion), false from habitaciones;"
                + "insert into estadias_habitaciones (codestadiahabitacion, codestadia, codhabitacion, codtipo, fechaentrada, fechasalidaestimada, cerrada)"
                + " select coalesce(max(codestadiahabitacion),0)+1, %1$d, (select max(codhabitacion) from habitaciones), 1,"
                + " date_trunc('month', now()) + interval '20 days 15 hours', date_trunc('month', now()) + interval '1 month 27 days 12 hours', false"
                + " from estadias_habitaciones;"
                + "insert into huespedes (documento, nombres, apellidos) values ('C%1$d', 'Ana', 'Paz'), ('K%1$d', 'Eva', 'Paz');"
                + "insert into estadias_huespedes (codestadia, documento) values (%1$d, 'C%1$d'), (%1$d, 'K%1$d')", stay));
        login("ADMIN", "admin");
        openMenu(false, "lbl_inicio", "mnu_consola");
        // The pane's width stands for the whole month, and each bar is positioned against it.
        double mes = ((Pane) node("#dashboardPane")).getPrefWidth();
        // Each bar carries its reservation or stay code as its user data.
        ReservacionItemController bar = lookup((Node n) -> n instanceof ReservacionItemController
                && Integer.valueOf(code).equals(n.getUserData())).query();
        // The reservation begins before the month and ends after it, so its bar must start at 0
        // and span the full width.
        assertEquals(0, AnchorPane.getLeftAnchor(bar));
        assertEquals(mes, bar.getPrefWidth());
        // Firing the bar opens the reservation's details box.
        interact(bar::fire);
        assertTrue(isShown("#reservacionBox"));
        choose("#optionsBox", text("mnu_estadias"));
        // Stay bars carry the id standardGreen; the one wanted is picked out by its code.
        ReservacionItemController stayBar = lookup("#standardGreen").match((Node n) -> Integer.valueOf(stay).equals(n.getUserData())).query();
        // Left anchor plus width must equal the month's width, within 0.01: the bar is cut off at
        // the end of the month.
        assertEquals(mes, AnchorPane.getLeftAnchor(stayBar) + stayBar.getPrefWidth(), 0.01);
        // The stay's details end with its number of guests, here the two inserted above.
        assertTrue(((Label) from(stayBar).lookup("#detailsLabel").query()).getText().endsWith(" 2" + text("lbl_h_huespedes")));
    }

    @Test
    public void consolaOpensForANivelWithoutReservationsOrStays() throws Exception {
        // Keeps the nivel and the user apart from those of earlier runs on the same database.
        String u = unique().toUpperCase();
        // A new nivel whose only permission is 102, and a user CON plus the unique text at that
        // nivel, who logs in below with admin.
        execute(TEST_DB, String.format("insert into niveles (codnivel, nombrenivel) select max(codnivel)+1, 'Consola %1$s' from niveles;"
                + "insert into niveles_permisos select codnivel, 102 from niveles where nombrenivel='Consola %1$s';"
                + "insert into usuarios (userlogin, userpassword, codnivel, descripcion, foto) select 'CON%1$s', 'YWRtaW4=', codnivel, '', ''"
                + " from niveles where nombrenivel='Consola %1$s'", u));
        login("CON" + u, "admin");
        openMenu(false, "lbl_inicio", "mnu_consola");
        // Consola must open even with nothing this user's nivel can show.
        assertTrue(lookup((Node n) -> n instanceof DashboardController).tryQuery().isPresent());
    }

    private int total(String _row) {
        // The row found by _row holds a #totalLabel whose text is read as a whole number.
        return Integer.parseInt(((Label) from(lookup(_row).queryAll()).lookup("#totalLabel").query()).getText());
    }


    /**
     * An open stay in room 1 that entered two days ago; _salidaEstimada is spliced in as SQL, so
     * it may be an expression on now(), as in inicioCountsExpiredAndAboutToExpireStays.
     */
    private void addStay(int _code, String _salidaEstimada) throws Exception {
        int room = ensureRoom();
        execute(TEST_DB, String.format("insert into estadias (codestadia, codcliente, codtarifa, codtemporada, codservicio, codhabitacionactual,"
                + " precio, tipotarifa, obs, cerrada) values (%d, 1, 1, 1, 1, %d, 10, 1, '', false);"
                + "insert into estadias_habitaciones (codestadiahabitacion, codestadia, codhabitacion, codtipo, fechaentrada, fechasalidaestimada,"
                + " tipoingreso, cerrada) select coalesce(max(codestadiahabitacion),0)+1, %d, %d, 1, now() - interval '2 days', %s, 1, false"
                + " from estadias_habitaciones", _code, room, _code, room, _salidaEstimada));
    }
}
