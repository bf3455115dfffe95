/*
 * Drives the structure and rates settings screens the way a user would. Each test seeds rows
 * directly in the test database with stored procedures or inserts, logs in as ADMIN and opens a
 * screen through a two-level menu. It then clicks and types, and checks both the screen and the
 * database. Every name carries a unique() suffix so rows from other tests do not collide.
 * insertRoom seeds a room with its own type and location. priceRow selects a type and a service in
 * the rates grid and scrolls to one season's price row.
 */
package com.cyvorix.hotel.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvorix.hotel.DbTestBase;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.NumericTextField;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.testfx.matcher.control.LabeledMatchers;

/**
 * Ajustes › Estructura and Tarifas (1001-1004, 2001-2003), run through the menu as a user does.
 */
// Runs early, before the other areas' rows crowd its lists and price grid.
@Order(2)
public class EstructuraTest extends DbTestBase {

    @Test
    public void ubicaciones() throws Exception {
        // Passes the menu group, the menu item, then a table and its name column to the shared
        // catalogue check; the next three tests do the same for other lists.
        catalogue("mnu_estructura", "mnu_ubicaciones", "ubicaciones", "nombreubicacion");
    }

    @Test
    public void caracteristicas() throws Exception {
        catalogue("mnu_estructura", "mnu_caracteristicas", "caracteristicas", "nombrecaracteristica");
    }

    @Test
    public void temporadas() throws Exception {
        catalogue("mnu_tarifas", "mnu_temporadas", "temporadas", "nombretemporada");
    }

    @Test
    public void servicios() throws Exception {
        catalogue("mnu_tarifas", "mnu_servicios", "servicios", "nombreservicio");
    }

    @Test
    public void tiposHabitacionKeepTheirCaracteristicas() throws Exception {
        String car = "Car " + unique();
        // The characteristic exists before login, so the type form can list it as a check box when
        // the screen opens.
        execute(TEST_DB, "select sp_updatecaracteristica(0, '" + car + "', 'TEST')");
        login("ADMIN", "admin");
        openMenu(true, "mnu_estructura", "mnu_tipos_habitacion");
        clickOn(text("btn_nuevo"));
        String tipo = "Tipo " + unique();
        // No field is clicked first, so the name goes to whichever control holds focus once Nuevo
        // is pressed.
        write(tipo);
        clickOn(checkBox(car));
        clickOn(text("btn_guardar"));
        clickOn(cell(tipo));
        // The label shows the linked characteristics in list form, so a single one reads as
        // [name].
        assertEquals("[" + car + "]", ((Label) node("#caracteristicasLabel")).getText());
        // Editing and saving with no change must keep the link: the box comes back ticked and the
        // label still lists the one characteristic.
        clickOn(text("btn_modificar"));
        assertTrue(checkBox(car).isSelected());
        clickOn(text("btn_guardar"));
        clickOn(cell(tipo));
        assertEquals("[" + car + "]", ((Label) node("#caracteristicasLabel")).getText());
    }

    @Test
    public void habitaciones() throws Exception {
        String u = unique();
        // One statement seeds a location, a characteristic and a room type that share the suffix,
        // so the form's lists and check boxes contain them.
        execute(TEST_DB, "select sp_updateubicacion(0, 'Ubic " + u + "', 'TEST'); select sp_updatecaracteristica(0, 'Car " + u + "', 'TEST');"
                + "select sp_updatetipohabitacion(0, 'Tipo " + u + "', 'TEST')");
        login("ADMIN", "admin");
        openMenu(true, "mnu_estructura", "mnu_habitaciones");
        clickOn(text("btn_nuevo"));
        write("Hab " + u);
        clickOn("#capacidadField").write("3");
        choose("#tiposList", "Tipo " + u);
        choose("#ubicacionesList", "Ubic " + u);
        clickOn(checkBox("Car " + u));
        clickOn(text("btn_guardar"));
        String where = " from habitaciones where nombrehabitacion='Hab " + u + "'";
        // Joining columns with | reads several values in one query: a new room must have capacity
        // 3, status code 1 and be available.
        assertEquals("3|1|true", queryString("select capacidad||'|'||codstatus||'|'||disponible" + where));
        assertEquals("Car " + u, queryString("select b.nombrecaracteristica from habitaciones_caracteristicas a join caracteristicas b"
                + " using (codcaracteristica) where a.codhabitacion=(select codhabitacion" + where + ")"));
        // The status label lives inside the list cell, so the lookup starts from that cell rather
        // than the whole scene.
        Label status = from(cell("Hab " + u)).lookup("#statusLabel").query();
        assertEquals(Util.getLangString("lbl_disponible"), status.getText());
        assertTrue(status.getStyle().contains("-fx-background-color"));
        clickOn(cell("Hab " + u));
        clickOn(text("btn_modificar"));
        clickOn("#activaField");
        clickOn(text("btn_guardar"));
        // Unticking Activa on the saved room must store status code 4 and make it unavailable.
        assertEquals("4|false", queryString("select codstatus||'|'||disponible" + where));
        clickOn(cell("Hab " + u));
        confirmDelete();
        // queryString yields null when no row matches, which shows the room row is gone.
        assertNull(queryString("select 1" + where));
    }

    @Test
    public void anInactiveRoomCanBeReactivatedAfterEditingAnOccupiedOne() throws Exception {
        String u = unique();
        // The first room gets status 2 and the second status 4, the code a deactivated room
        // receives.
        insertRoom("Ocu " + u, 2);
        insertRoom("Ina " + u, 4);
        login("ADMIN", "admin");
        openMenu(true, "mnu_estructura", "mnu_habitaciones");
        clickOn(cell("Ocu " + u)).clickOn(text("btn_modificar"));
        // The same CheckBox node serves both edits, so only its disabled state is compared as the
        // selected room changes.
        CheckBox activa = node("#activaField");
        assertTrue(activa.isDisabled());
        clickOn(cell("Ina " + u)).clickOn(text("btn_modificar"));
        // Moving straight from the status-2 room to the status-4 room must enable the box again,
        // not keep the disable left by the first.
        assertFalse(activa.isDisabled());
        clickOn(activa);
        // Ticking Activa must then enable the status list.
        assertFalse(node("#statusList").isDisabled());
    }

    @Test
    public void aRoomInUseIsNotDeleted() throws Exception {
        String u = unique();
        insertRoom("Res " + u, 1);
        // A single reservation row pointing at the room is enough to block deletion; its key is
        // the current maximum plus one, or 1 on an empty table through coalesce.
        execute(TEST_DB, "insert into reservaciones (codreservacion, codhabitacion) select coalesce(max(codreservacion),0)+1,"
                + " (select codhabitacion from habitaciones where nombrehabitacion='Res " + u + "') from reservaciones");
        login("ADMIN", "admin");
        openMenu(true, "mnu_estructura", "mnu_habitaciones");
        clickOn(cell("Res " + u));
        confirmDelete();
        assertTrue(((Label) node("#messageLabel")).getText().contains("La habitación tiene reservaciones o estadías"));
        // The room row must still be there after the refused delete.
        assertEquals("1", queryString("select count(*) from habitaciones where nombrehabitacion='Res " + u + "'"));
    }

    @Test
    public void aLocationInUseIsNotDeleted() throws Exception {
        String u = unique();
        // insertRoom also creates "Ubic u" and assigns the room to it, so that location is the one
        // in use.
        insertRoom("Hab " + u, 1);
        login("ADMIN", "admin");
        openMenu(true, "mnu_estructura", "mnu_ubicaciones");
        clickOn(cell("Ubic " + u));
        confirmDelete();
        assertTrue(((Label) node("#messageLabel")).getText().contains("La ubicación está asignada a habitaciones"));
        assertEquals("1", queryString("select count(*) from ubicaciones where nombreubicacion='Ubic " + u + "'"));
    }

    @Test
    public void tarifaPricesAreSavedAndShownAgain() throws Exception {
        String u = unique();
        // Seeds a type, a season and a service with the suffix; priceRow later finds the price row
        // by these names.
        execute(TEST_DB, "select sp_updatetipohabitacion(0, 'Tipo " + u + "', 'TEST'); select sp_updatetemporada(0, 'Temp " + u + "', 'TEST');"
                + "select sp_updateservicio(0, 'Serv " + u + "', 'TEST')");
        login("ADMIN", "admin");
        openMenu(true, "mnu_tarifas", "mnu_tarifas");
        clickOn(text("btn_nuevo"));
        write("Tarifa " + u);
        clickOn(text("btn_guardar"));
        clickOn(cell("Tarifa " + u)).clickOn(text("btn_precios"));
        Node row = priceRow(u);
        NumericTextField precio1 = from(row).lookup("#precio1Field").query();
        // Ctrl+A selects any text already there, so 100 replaces it; Enter then moves focus on.
        clickOn(precio1).push(KeyCode.CONTROL, KeyCode.A).write("100").type(KeyCode.ENTER);
        // Waits one second so the focus change has happened before it is checked.
        sleep(1000);
        // Enter moves on by one field, as Tab does, and no key stays held down.
        assertTrue(from(row).lookup("#precio2Field").query().isFocused());
        // The text lands in the second price field, which now holds focus.
        write("90.5");
        // The Guardar button is searched by its text inside the row only, since each price row has
        // its own save button.
        clickOn(from(row).lookup(LabeledMatchers.hasText(Util.getLangString("btn_guardar"))).<Node>query());
        assertEquals(Util.getLangString("msg_operacion_ok"), ((Label) node("#messageLabel")).getText());
        back();
        // Reopening the prices reloads them, so the checks below read stored values, not what was
        // typed.
        clickOn(cell("Tarifa " + u)).clickOn(text("btn_precios"));
        row = priceRow(u);
        // Stored prices come back with two decimals: 100 shows as 100.00 and 90.5 as 90.50.
        assertEquals("100.00", ((TextField) from(row).lookup("#precio1Field").query()).getText());
        assertEquals("90.50", ((TextField) from(row).lookup("#precio2Field").query()).getText());
    }


    /** A room of its own type and location ("Tipo u", "Ubic u") with the given status. */
    private void insertRoom(String _name, int _status) throws Exception {
        // The suffix is everything after the first space: "Ocu abc" gives "abc", so the type and
        // location are "Tipo abc" and "Ubic abc".
        String u = _name.substring(_name.indexOf(' ') + 1);
        // The room is tied to the highest type and location codes, the two created earlier in the
        // same statement. It gets capacity 2, and availability is true for every status but 4.
        execute(TEST_DB, "select sp_updatetipohabitacion(0, 'Tipo " + u + "', 'TEST'); select sp_updateubicacion(0, 'Ubic " + u + "', 'TEST');"
                + "select sp_updatehabitacion(0, '" + _name + "', 2, (select max(codtipo) from tiposhabitacion),"
                + " (select max(codubicacion) from ubicaciones), " + _status + ", " + (_status != 4) + ", '', 'TEST')");
    }

    private Node priceRow(String _u) {
        clickOn(cell("Tipo " + _u));
        clickOn(cell("Serv " + _u));
        // The row is found through the label whose text contains the season name; its parent is
        // returned as the row.
        Label label = from(lookup("#tarifaContainer")).lookup((Label l) -> l.getText() != null && l.getText().contains("Temp " + _u)).query();
        // The scroll pane is the one whose content holds #tarifaContainer, since it has no id of
        // its own here.
        ScrollPane scroller = (ScrollPane) lookup((Node n) -> n instanceof ScrollPane && from(n).lookup("#tarifaContainer").tryQuery().isPresent()).query();
        Node container = scroller.getContent();
        // y is the label's top in the scrolled content's own coordinates.
        double y = container.sceneToLocal(label.localToScene(0, 0)).getY();
        double range = container.getBoundsInLocal().getHeight() - scroller.getViewportBounds().getHeight();
        // Vvalue runs from 0 to 1 over the scrollable range. With content 1000 high and a viewport
        // of 400, the range is 600, and a label at y 300 gives 0.5. When everything fits, the
        // range is zero or less and 0 avoids dividing by it.
        interact(() -> scroller.setVvalue(range <= 0 ? 0 : Math.min(1, y / range)));
        return label.getParent();
    }

}
