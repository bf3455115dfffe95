/*
 * Drives the guest screen (Huéspedes) and the cash-box screen (Cajas) through the menu with TestFX
 * clicks and typing. Each test checks its result twice: once in the screen nodes, and once by SQL
 * against the test database. Every test seeds its own rows, through stored procedures or plain
 * inserts, under names built from unique(), so queries by document or caja name find only that
 * test's rows. The private helpers at the bottom create guests, stays, users and cajas, and open a
 * caja directly in the database. Each test logs in, through openHuespedes or login, before
 * openMenu reaches the screen.
 */
package com.cyvorix.hotel.otros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvorix.hotel.DbTestBase;
import com.cyvorix.hotel.db.Caja;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.Huesped;

import java.io.File;
import java.time.LocalDate;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.FlowPane;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

/** Otros › Huéspedes (601) and Cajas (602), run through the menu as a user does. */
public class HuespedesCajasTest extends DbTestBase {

    @Test
    public void aGuestIsAddedWithANewCountryFoundEditedAndDeleted() throws Exception {
        // Both values carry unique(), so the SQL checks below can find the new guest and the new
        // country name by these strings alone.
        String doc = "D" + unique(), pais = "País " + unique();
        openHuespedes();
        clickOn(text("btn_agregar_huesped"));
        clickOn("#documentoField").write(doc);
        clickOn("#nombresField").write("Ana " + doc);
        clickOn("#apellidosField").write("Ruiz");
        clickOn("#telefonoField").write("555-1000");
        // The country is typed as a new name rather than picked from the list; the join with
        // paises below passes only if a country row with exactly this name was stored and linked
        // to the guest.
        clickOn("#paisesList").write(pais);
        clickOn("#ciudadField").write("León");
        clickOn(text("btn_guardar"));
        // Five columns are compared as one '|'-joined string, so a single assertion covers the
        // name, surname, phone, city and country name.
        assertEquals("Ana " + doc + "|Ruiz|555-1000|León|" + pais, queryString("select h.nombres||'|'||h.apellidos||'|'||h.telefono||'|'||h.ciudad||'|'||p.nombrepais"
                + " from huespedes h join paises p on p.codpais=h.codpais where h.documento='" + doc + "'"));
        assertTrue(isShown("#infoHuespedBox"));

        // The search is typed in lower case while the stored name starts with "Ana", so matching
        // must ignore case, and exactly one guest may match.
        clickOn("#searchField").write("ana " + doc.toLowerCase()).type(KeyCode.ENTER);
        assertEquals(1, ((ListView<?>) node("#huespedesList")).getItems().size());
        clickOn(cell(Huesped.class, h -> doc.equals(h.documento)));
        clickOn(text("btn_modificar"));
        TextField telefono = node("#telefonoField");
        // The field still holds the saved phone, and write appends to existing text, so it is
        // cleared on the FX thread first.
        interact(telefono::clear);
        clickOn(telefono).write("555-2000");
        clickOn(text("btn_guardar"));
        assertEquals("555-2000", queryString("select telefono from huespedes where documento='" + doc + "'"));

        // No accept() follows the delete click, so this delete takes effect without a confirmation
        // dialog being answered.
        clickOn(text("btn_delete"));
        assertNull(queryString("select 1 from huespedes where documento='" + doc + "'"));
        assertEquals(text("msg_operacion_ok"), footer());
    }

    @Test
    public void aLookedUpGuestWithoutBirthDateClearsTheOneBefore() throws Exception {
        // Only the first guest gets a birth date, so the second lookup shows whether the date
        // picker keeps the previous value.
        String nacido = insertHuesped(), otro = insertHuesped();
        execute(TEST_DB, "update huespedes set fechanacimiento='1980-05-17' where documento='" + nacido + "'");
        openHuespedes();
        clickOn(text("btn_agregar_huesped"));
        TextField documento = node("#documentoField");
        DatePicker fecha = node("#fechaNacField");
        // The search button beside the document field has no id, so it is taken as the first
        // .button under that field's parent.
        Node buscar = from(documento.getParent()).lookup(".button").query();
        clickOn(documento).write(nacido);
        clickOn(buscar);
        assertEquals(LocalDate.of(1980, 5, 17), fecha.getValue());
        interact(documento::clear);
        clickOn(documento).write(otro);
        clickOn(buscar);
        assertEquals("Eva " + otro, ((TextField) node("#nombresField")).getText());
        // After the second lookup the picker must be empty again, not left at 1980-05-17 from the
        // first guest.
        assertNull(fecha.getValue());
    }

    @Test
    public void aGuestWithoutDocumentOrNameIsRefused() throws Exception {
        String doc = "D" + unique();
        openHuespedes();
        clickOn(text("btn_agregar_huesped"));
        TextField documento = node("#documentoField"), nombres = node("#nombresField");
        clickOn(text("btn_guardar"));
        // A rejected field gets its id switched to "required-field", so the test reads the id of
        // the reference it kept; a new #documentoField lookup would no longer find the node.
        assertEquals("required-field", documento.getId());
        clickOn(documento).write(doc);
        clickOn(text("btn_guardar"));
        // Once the document is filled, the same save flags the name field next.
        assertEquals("required-field", nombres.getId());
        // Neither refused save may have written the guest.
        assertNull(queryString("select 1 from huespedes where documento='" + doc + "'"));
    }

    @Test
    public void theInHouseWordFindsTheGuestAndTheHistoryListsTheStay() throws Exception {
        String doc = insertHuesped();
        int stay = insertStay(doc);
        openHuespedes();
        // The localized hash_vigentes word used as the search term lists the guests who are in
        // house, which includes the guest with the open stay from insertStay.
        clickOn("#searchField").write(text("hash_vigentes")).type(KeyCode.ENTER);
        ListView<Huesped> huespedes = node("#huespedesList");
        // The list can hold more guests than fit on screen, so it is scrolled to this one first;
        // get() throws and fails the test if the guest is not listed.
        interact(() -> huespedes.scrollTo(huespedes.getItems().stream().filter(h -> doc.equals(h.documento)).findFirst().get()));
        clickOn(cell(Huesped.class, h -> doc.equals(h.documento)));
        clickOn(text("lbl_historial"));
        ListView<Estadia> estadias = node("#estadiasList");
        assertEquals(1, estadias.getItems().size());
        // The history holds exactly the one stay inserted above, matched by its code.
        assertEquals(stay, estadias.getItems().get(0).codEstadia);
    }

    /** The system's file dialog can't be driven here: the photo comes in through the function the add button calls. */
    @Test
    public void aPhotoOfTheGuestIsShownAndRemoved() throws Exception {
        String doc = insertHuesped();
        // The photo row is written straight to the database, so the gallery must load it from
        // there.
        execute(TEST_DB, "select sp_inserthuespedfoto(0, '" + doc + "', 'foto_" + doc + ".png', 'ADMIN')");
        openHuespedes();
        clickOn("#searchField").write(doc).type(KeyCode.ENTER);
        clickOn(cell(Huesped.class, h -> doc.equals(h.documento)));
        clickOn(text("btn_galeria_fotos"));
        FlowPane fotos = node("#fotoPane");
        assertEquals(1, fotos.getChildren().size());
        // Clicking the only thumbnail opens its details box, where the delete button lives.
        clickOn(fotos.getChildren().get(0));
        assertTrue(isShown("#infoBox"));
        clickOn(text("btn_delete"));
        // This delete asks for confirmation, which accept() answers.
        accept();
        assertNull(queryString("select 1 from huespedes_fotos where documento='" + doc + "'"));
        // The thumbnail is also taken out of the pane that is already on screen, not only out of
        // huespedes_fotos.
        assertEquals(0, fotos.getChildren().size());
    }

    @Test
    public void aCajaIsOpenedGetsAnIngresoAndAnEgresoAndClosesWithTheProposedBalance() throws Exception {
        // The user's password is "clave", matching the Base64 value that insertUser stores.
        String user = insertUser(), caja = insertCaja(), moneda = "Moneda " + unique();
        // Two procedure calls run in one execute, separated by a semicolon.
        execute(TEST_DB, "select sp_updatemoneda(0, '" + moneda + "', 'M', false, 2, 'TEST'); select sp_updatetipoegreso(0, 'Tipo " + unique() + "', 'TEST')");
        login(user, "clave");
        openMenu(false, "lbl_otros", "mnu_cajas");
        selectCaja(caja);
        clickOn(text("lbl_apertura_caja"));
        // The opening and closing panels both hold a #saldoField, so the lookup is scoped to
        // #aperturaPanel.
        TextField saldo = from(lookup("#aperturaPanel")).lookup("#saldoField").query();
        interact(saldo::clear);
        clickOn(saldo).write("100");
        clickOn(text("btn_abrir_caja"));
        // queryString returns the boolean as PostgreSQL text, so "t" means the balance, the open
        // state and the holding login all match in one row.
        assertEquals("t", queryString("select o.saldoapertura=100 and not c.cerrada and c.loginactual='" + user + "' from cajas c"
                + " join cajas_operaciones o on o.codcaja=c.codcaja and not o.cerrada where c.nombrecaja='" + caja + "'"));

        selectCaja(caja);
        clickOn(text("lbl_ingresos"));
        clickOn(text("btn_nuevo"));
        clickOn("#montoField").write("50");
        // The currency is picked by clicking its name inside the list.
        clickOn("#monedasList").clickOn(moneda);
        clickOn("#referenciaField").write("R-1");
        clickOn(text("btn_guardar"));
        assertEquals(1, ((ListView<?>) node("#lista")).getItems().size());
        // back() leaves the ingresos list so the egresos entry of the same caja can be opened.
        back();
        clickOn(text("lbl_egresos"));
        clickOn(text("btn_nuevo"));
        clickOn("#montoField").write("20");
        clickOn(text("btn_guardar"));
        assertEquals(1, ((ListView<?>) node("#lista")).getItems().size());
        back();

        clickOn(text("lbl_cierre_caja"));
        // Scoped to #cierrePanel for the same reason as the opening field; the value is read
        // without typing, so it is the balance the screen proposes.
        TextField cierre = from(lookup("#cierrePanel")).lookup("#saldoField").query();
        // The proposed balance is shown with two decimals.
        assertEquals("180.00", cierre.getText());
        clickOn(text("btn_cerrar_caja"));
        // Closing stores the proposed balance and marks both the operation and the caja closed.
        assertEquals("t", queryString("select o.saldocierre=180 and o.cerrada and c.cerrada from cajas c"
                + " join cajas_operaciones o on o.codcaja=c.codcaja where c.nombrecaja='" + caja + "'"));
    }

    @Test
    public void anIngresoAndAnEgresoAreDeletedAfterTheConfirmation() throws Exception {
        String caja = insertCaja();
        // The caja is opened in the database under a login no test user has, so ADMIN can work on
        // it.
        int operacion = openCaja(caja);
        // The ingreso takes the first row of monedas, and the egreso takes the newest expense type
        // through max(codtipoegreso); both are tied to the open operation.
        execute(TEST_DB, "select sp_updatetipoegreso(0, 'Tipo " + unique() + "', 'TEST');"
                + String.format("select sp_insertcajaingreso_otro(%d, 10, codmoneda, 1, '', 'R-2', 'TEST') from monedas limit 1;", operacion)
                + String.format("select sp_insertcajaegreso(%d, max(codtipoegreso), 5, '', 'R-3', 'TEST') from tipos_egreso", operacion));
        login("ADMIN", "admin");
        openMenu(false, "lbl_otros", "mnu_cajas");
        selectCaja(caja);
        clickOn(text("lbl_ingresos"));
        // The operation holds one ingreso only, so the first Ingreso cell is the one to delete.
        clickOn(cell(Caja.Ingreso.class, i -> true));
        confirmDelete();
        assertNull(queryString("select 1 from cajas_ingresos where codoperacion=" + operacion));
        back();
        clickOn(text("lbl_egresos"));
        clickOn(cell(Caja.Egreso.class, e -> true));
        confirmDelete();
        assertNull(queryString("select 1 from cajas_egresos where codoperacion=" + operacion));
    }

    @Test
    public void aSecondOpenCajaForTheSameUserIsRefused() throws Exception {
        String user = insertUser(), abierta = insertCaja(), caja = insertCaja();
        // The user already holds the other caja, opened directly in the database.
        execute(TEST_DB, "select sp_aperturacaja(codcaja, 0, '', '" + user + "') from cajas where nombrecaja='" + abierta + "'");
        login(user, "clave");
        openMenu(false, "lbl_otros", "mnu_cajas");
        selectCaja(caja);
        clickOn(text("lbl_apertura_caja"));
        clickOn(text("btn_abrir_caja"));
        // A user who holds an open caja is refused a second one, with the message shown in the
        // footer.
        assertEquals(text("msg_usuario_caja_abierta"), footer());
        // The refused caja stays closed.
        assertEquals("t", queryString("select cerrada from cajas where nombrecaja='" + caja + "'"));
    }

    @Test
    public void aZeroAmountIsRefused() throws Exception {
        String caja = insertCaja();
        int operacion = openCaja(caja);
        login("ADMIN", "admin");
        openMenu(false, "lbl_otros", "mnu_cajas");
        selectCaja(caja);
        clickOn(text("lbl_ingresos"));
        clickOn(text("btn_nuevo"));
        TextField monto = node("#montoField");
        // An empty amount is flagged just like an empty required field.
        clickOn(text("btn_guardar"));
        assertEquals("required-field", monto.getId());
        back();
        clickOn(text("lbl_egresos"));
        clickOn(text("btn_nuevo"));
        TextField montoEgreso = node("#montoField");
        // An explicit zero is refused the same way as an empty amount.
        clickOn(montoEgreso).write("0");
        clickOn(text("btn_guardar"));
        assertEquals("required-field", montoEgreso.getId());
        // The union returns a row if either table got one, so null proves that neither save wrote
        // anything.
        assertNull(queryString("select 1 from cajas_ingresos where codoperacion=" + operacion
                + " union select 1 from cajas_egresos where codoperacion=" + operacion));
    }

    /** The default printer is the CUPS-PDF queue, which writes each job into ~/PDF. */
    @Test
    public void theHistoryShowsAnOperationAsAReportThatPrints() throws Exception {
        String caja = insertCaja();
        int operacion = openCaja(caja);
        // One ingreso of 25.5 is recorded, then the caja is closed at that balance with a note, so
        // the operation shows up in the history.
        execute(TEST_DB, String.format("select sp_insertcajaingreso_otro(%d, 25.5, codmoneda, 1, '', '', 'TEST') from monedas limit 1;", operacion)
                + String.format("select sp_cierrecaja(codcaja, %d, 25.5, 'Sin diferencias', 'TEST') from cajas where nombrecaja='%s'", operacion, caja));
        login("ADMIN", "admin");
        openMenu(false, "lbl_otros", "mnu_cajas");
        selectCaja(caja);
        // a selection cleared from the keyboard takes the buttons away with the details
        push(KeyCode.CONTROL, KeyCode.SPACE);
        // The details box is hidden after the keyboard clear, so the caja is selected again before
        // its history can be reached.
        assertFalse(isShown("#detailsBox"));
        selectCaja(caja);
        clickOn(text("lbl_historial"));
        clickOn(cell(Caja.Operacion.class, o -> o.codOperacion == operacion));
        WebView browser = node("#browser");
        // The load worker may only be read on the FX thread, so each poll runs through asyncFx
        // until the page reports SUCCEEDED or 20 seconds pass.
        WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS,
                () -> WaitForAsyncUtils.asyncFx(() -> browser.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED).get());
        // The page's visible text is read through the engine, also on the FX thread.
        String report = WaitForAsyncUtils.asyncFx(() -> (String) browser.getEngine().executeScript("document.body.innerText")).get();
        // The amount 25.5 must appear formatted as 25.50; the report text is passed as the failure
        // message.
        assertTrue(report.contains(text("lbl_operacion") + " " + operacion) && report.contains("25.50") && report.contains("Sin diferencias"), report);

        File pdfs = new File(System.getProperty("user.home"), "PDF");
        // Starting one second early lets a PDF whose file time is rounded down still count as new.
        long start = System.currentTimeMillis() - 1000;
        clickOn(text("btn_imprimir"));
        WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, () -> {
            // listFiles returns null while the folder does not exist yet, and the wait then keeps
            // polling.
            File[] files = pdfs.listFiles((d, n) -> n.endsWith(".pdf"));
            if (files == null) return false;
            // Only a non-empty PDF written after the start counts, so older prints in the folder
            // don't satisfy the wait.
            for (File f : files) if (f.lastModified() >= start && f.length() > 0) return true;
            return false;
        });
    }

    private void openHuespedes() {
        login("ADMIN", "admin");
        openMenu(false, "lbl_otros", "lbl_huespedes");
    }

    /** Other tests add cajas too: the list is scrolled to this one before it is clicked. */
    private void selectCaja(String _caja) {
        ListView<Caja> cajas = node("#cajasList");
        interact(() -> cajas.scrollTo(cajas.getItems().stream().filter(c -> _caja.equals(c.nombreCaja)).findFirst().get()));
        clickOn(cell(Caja.class, c -> _caja.equals(c.nombreCaja)));
    }

    @SuppressWarnings("unchecked")
    private <T> Node cell(Class<T> _type, java.util.function.Predicate<T> _match) {
        // Only cells that are currently rendered are searched; the cast follows the isInstance
        // check, and query() returns the first matching cell.
        return lookup(".list-cell").match((ListCell<?> c) -> _type.isInstance(c.getItem()) && _match.test((T) c.getItem())).query();
    }

    private static String insertHuesped() throws Exception {
        String doc = "D" + unique();
        // The name "Eva " + doc is what the birth-date test expects to see after the lookup.
        execute(TEST_DB, "select sp_updatehuesped(1, '" + doc + "', 'Eva " + doc + "', 'Mora', '', '', 0, '', '', null, '', '')");
        return doc;
    }

    /** An open stay of the guest, on the catalogue rows with code 1. */
    private static int insertStay(String _doc) throws Exception {
        // Next free stay code, which is 1 on an empty table.
        int code = Integer.parseInt(queryString("select coalesce(max(codestadia),0)+1 from estadias"));
        ensureRoom();
        // Three inserts in one execute: the stay, its room record (with its own code computed in
        // the select, a two-day estimated stay), and the link to the guest.
        execute(TEST_DB, String.format("insert into estadias (codestadia, codcliente, codtarifa, codtemporada, codservicio, codhabitacionactual, precio, tipotarifa, obs, cerrada)"
                + " values (%d, 1, 1, 1, 1, 1, 10, 1, '', false);", code)
                + String.format("insert into estadias_habitaciones (codestadiahabitacion, codestadia, codhabitacion, codtipo, fechaentrada, fechasalidaestimada, tipoingreso, cerrada)"
                + " select coalesce(max(codestadiahabitacion),0)+1, %d, 1, 1, now(), now() + interval '2 days', 1, false from estadias_habitaciones;", code)
                + String.format("insert into estadias_huespedes (codestadia, documento) values (%d, '%s')", code, _doc));
        return code;
    }

    private static String insertUser() throws Exception {
        String login = "U" + unique().toUpperCase();
        // The password is stored as the Base64 text of "clave".
        execute(TEST_DB, "insert into usuarios (userlogin, userpassword, codnivel, descripcion, loginregistro, loginedicion) values ('"
                + login + "', '" + Base64.getEncoder().encodeToString("clave".getBytes()) + "', 1, 'Cajero', 'TEST', 'TEST')");
        return login;
    }

    /** A closed caja, and a local currency for its ingresos. */
    private static String insertCaja() throws Exception {
        String caja = "Caja " + unique();
        // The local currency is created only when no currency is flagged monedalocal, so repeated
        // calls add just one.
        execute(TEST_DB, "select sp_updatecaja(0, '" + caja + "', 'TEST');"
                + "select sp_updatemoneda(0, 'Moneda local', 'L', true, 1, 'TEST') where not exists (select 1 from monedas where monedalocal)");
        return caja;
    }

    /** Opens the caja for a login of its own, so no user here holds it; returns the operation. */
    private static int openCaja(String _caja) throws Exception {
        execute(TEST_DB, "select sp_aperturacaja(codcaja, 0, '', 'T" + unique() + "') from cajas where nombrecaja='" + _caja + "'");
        // A newly made caja has had only this one opening, so the query yields a single operation.
        return Integer.parseInt(queryString("select o.codoperacion from cajas_operaciones o join cajas c on c.codcaja=o.codcaja where c.nombrecaja='" + _caja + "'"));
    }
}
