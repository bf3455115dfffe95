package com.cyvorix.hotel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvorix.hotel.db.ConnectionString;
import com.cyvorix.hotel.inicio.LoginController;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.BeforeEach;
import org.testfx.matcher.control.LabeledMatchers;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Tests on a database of their own: the first test of a run drops it and builds it anew through
 * the program's Crear; every test then starts with that connection stored.
 */
public abstract class DbTestBase extends AppTestBase {

    public static final String TEST_DB = System.getProperty("test.db.name", "eslyhotel_test");
    private static boolean created = false;

    @BeforeEach
    public void openTestDatabase() throws Exception {
        if (!created) {
            execute("postgres", "drop database if exists " + TEST_DB);
            createThroughTheProgram(TEST_DB);
            created = true;
        }
        new ConnectionString(DB_SERVER, Integer.parseInt(DB_PORT), false, DB_USER, DB_PASSWORD, TEST_DB)
                .writeConnectionStringProperty();
    }

    /** Conexión → Probar → Crear, waiting for the progress to end in OK. */
    protected void createThroughTheProgram(String _database) throws Exception {
        clickOn("Conexión");
        fillConnectionForm(DB_PORT, _database);
        clickOn("Probar");
        clickOn("Crear");
        waitForProgress();
        clickOn("Guardar");
    }

    /** Waits until the connection form's worker ends, and checks that it ended in OK. */
    protected void waitForProgress() throws Exception {
        String progress = waitForWorker();
        assertTrue(progress.startsWith("OK"), progress);
    }

    /** Waits until the connection form's worker ends; returns its last message. */
    protected String waitForWorker() throws Exception {
        Label progress = node("#progressLabel");
        Node mainBox = node("#mainBox");
        sleep(500);
        WaitForAsyncUtils.waitFor(180, TimeUnit.SECONDS, () -> !mainBox.isDisabled());
        WaitForAsyncUtils.waitForFxEvents();
        return progress.getText();
    }

    /** Logs in on the login form; its fields are found by type, since a shake takes their ids. */
    protected void login(String _login, String _password) {
        Node form = lookup((Node n) -> n instanceof LoginController).query();
        TextField login = from(form).lookup((Node n) -> n instanceof TextField && !(n instanceof PasswordField)).query();
        TextField password = from(form).lookup((Node n) -> n instanceof PasswordField).query();
        interact(() -> {
            login.clear();
            password.clear();
        });
        clickOn(login).write(_login);
        clickOn(password).write(_password);
        clickOn("Entrar");
    }

    /** Opens a screen through the menu, as a user does: the menu's title, then the option's. */
    protected void openMenu(boolean _settings, String _menuKey, String _optionKey) {
        clickOn("#menuButton");
        sleep(300);
        clickOn(_settings ? "#settingsButton" : "#homeButton");
        clickOn(lookup("#menuList").lookup(LabeledMatchers.hasText(Util.getLangString(_menuKey).toUpperCase())).<Node>query());
        clickOn(lookup("#menuListButton").match(LabeledMatchers.hasText(Util.getLangString(_optionKey).toUpperCase())).<Node>query());
        sleep(300);
    }

    /** Runs SQL on the test database, or on another. */
    protected static void execute(String _database, String _sql) throws SQLException {
        try (Connection cn = connect(_database); Statement st = cn.createStatement()) {
            st.execute(_sql);
        }
    }

    protected static String queryString(String _sql) throws SQLException {
        try (Connection cn = connect(TEST_DB); Statement st = cn.createStatement(); ResultSet rs = st.executeQuery(_sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    protected static Connection connect(String _database) throws SQLException {
        return DriverManager.getConnection(String.format("jdbc:postgresql://%s:%s/%s", DB_SERVER, DB_PORT, _database), DB_USER, DB_PASSWORD);
    }

    protected boolean isShown(String _query) {
        return lookup(_query).tryQuery().map(Node::isVisible).orElse(false);
    }

    protected static String text(String _key) {
        return Util.getLangString(_key);
    }

    /** A short text no other test uses, for names. */
    protected static String unique() {
        return Long.toString(System.nanoTime() % 100000000L, 36);
    }

    /** The list cell that shows _text; its list is first scrolled to the row, which may lie out of view. */
    protected Node cell(String _text) {
        for (Node n : lookup((Node n) -> n instanceof ListView).queryAll()) {
            ListView<?> list = (ListView<?>) n;
            int row = indexOf(list.getItems(), _text);
            if (row >= 0) {
                interact(() -> list.scrollTo(row));
                // the list lays its cells out again on the next pulse
                sleep(200);
            }
        }
        // cells the list keeps out of view for reuse are hidden and may still hold an old row
        return lookup(".list-cell").match((ListCell<?> c) -> c.isVisible() && (c.getItem() != null && _text.equals(c.getItem().toString())
                || c.getGraphic() != null && from(c.getGraphic()).lookup(LabeledMatchers.hasText(_text)).tryQuery().isPresent())).query();
    }

    private static int indexOf(List<?> _items, String _text) {
        for (int i = 0; i < _items.size(); i++) {
            Object item = _items.get(i);
            if (_text.equals(String.valueOf(item))) {
                return i;
            }
            for (Field f : item.getClass().getFields()) {
                try {
                    if (_text.equals(f.get(item))) {
                        return i;
                    }
                } catch (IllegalAccessException ex) {
                    // a field that can't be read names nothing
                }
            }
        }
        return -1;
    }

    /** Answers the confirm box with Aceptar once it has come up. */
    protected void accept() {
        Node box = EslyHotel.wrapper.confirmBox;
        try {
            WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> !box.isDisabled() && box.getTranslateY() == 0);
        } catch (TimeoutException ex) {
            throw new AssertionError("the confirm box did not come up", ex);
        }
        clickOn(from(box).lookup(LabeledMatchers.hasText(text("btn_aceptar"))).<Node>query());
    }

    protected void confirmDelete() {
        clickOn(text("btn_delete"));
        accept();
    }

    /** Opens a combo box and clicks _text in its list, scrolled to it. */
    protected void choose(String _combo, String _text) {
        clickOn(_combo);
        ListView<?> list = from(lookup(".combo-box-popup")).lookup((Node n) -> n instanceof ListView).query();
        int row = indexOf(list.getItems(), _text);
        interact(() -> list.scrollTo(row));
        clickOn(from(list).lookup(LabeledMatchers.hasText(_text)).<Node>query());
    }

    /** The footer's message. */
    protected String footer() {
        return ((Label) node("#messageLabel")).getText();
    }

    /** Clicks the title bar's back button once the menu button has slid off it. */
    protected void back() {
        Node menuButton = node("#menuButton");
        try {
            WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> menuButton.getTranslateX() == 35);
        } catch (TimeoutException ex) {
            throw new AssertionError("the back button did not come out", ex);
        }
        clickOn(from(lookup("#titleBar")).lookup(LabeledMatchers.hasText("<")).<Node>query());
    }

    /** The check box of a checklist row, its list scrolled to it. */
    protected CheckBox checkBox(String _text) {
        return from(cell(_text)).lookup(".check-box").query();
    }

    /** New (an empty name shakes), then edit and delete with confirmation; details show who and when. */
    /** A list-and-name catalogue screen: an empty name refused, then new, edit (with its audit data) and delete. */
    protected void catalogue(String _menu, String _option, String _table, String _nameColumn) throws Exception {
        login("ADMIN", "admin");
        openMenu(true, _menu, _option);
        int before = count();
        clickOn(text("btn_nuevo"));
        TextField nombre = node("#nombreField");
        clickOn(text("btn_guardar"));
        assertEquals("required-field", nombre.getId());
        String name = "Nombre " + unique();
        clickOn(nombre).write(name);
        clickOn(text("btn_guardar"));
        assertEquals(before + 1, count());
        clickOn(cell(name)).clickOn(text("btn_modificar"));
        type(KeyCode.END).write(" B");
        clickOn(text("btn_guardar"));
        clickOn(cell(name + " B"));
        assertEquals(name + " B", ((Label) node("#nombreLabel")).getText());
        assertTrue(((Label) node("#dateLabel")).getText().matches("(?s).+ADMIN\r\n.+ADMIN"));
        assertEquals("1", queryString("select count(*) from " + _table + " where " + _nameColumn + "='" + name + " B'"
                + " and loginedicion='ADMIN' and fechaedicion>fecharegistro"));
        confirmDelete();
        assertEquals(before, count());
        assertEquals("0", queryString("select count(*) from " + _table + " where " + _nameColumn + " like '" + name + "%'"));
    }

    protected int count() {
        return Integer.parseInt(((Label) node("#countLabel")).getText().split(" ")[0]);
    }

    /** The catalogue rows a room, a stay or a reservation needs, under code 1. */
    protected static int ensureRoom() throws Exception {
        execute(TEST_DB, "insert into ubicaciones (codubicacion, nombreubicacion) values (1, 'Planta baja') on conflict do nothing;"
                + "insert into tiposhabitacion (codtipo, nombretipo) values (1, 'Doble') on conflict do nothing;"
                + "insert into clientes (codcliente, nombrecliente, diascredito, saldo) values (1, 'Particular', 0, 0) on conflict do nothing;"
                + "insert into tarifas (codtarifa, nombretarifa) values (1, 'Normal') on conflict do nothing;"
                + "insert into temporadas (codtemporada, nombretemporada) values (1, 'Baja') on conflict do nothing;"
                + "insert into servicios (codservicio, nombreservicio) values (1, 'Solo habitación') on conflict do nothing;"
                + "insert into habitaciones (codhabitacion, nombrehabitacion, capacidad, codtipo, codubicacion, codstatus, disponible)"
                + " values (1, '101', 2, 1, 1, 1, true) on conflict do nothing");
        return 1;
    }
}
