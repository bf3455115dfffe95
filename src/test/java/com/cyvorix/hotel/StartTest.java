/*
 * Checks the program as it starts with no stored connection: the window title and version label,
 * the login form with the title bar hidden, shakes on empty fields, the connection form reached
 * from the login, saving a connection to appProperties and reading it back, and Probar against a
 * database that doesn't exist. No database is built here, unlike in the DbTestBase tests.
 */
package com.cyvorix.hotel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startsOnTheLoginFormWithTheTitleBarHidden() {
        assertEquals("E.S.L.Y.Hotel", stage.getTitle());
        // the pom's version, as the README's start runs from the classes folder, which has no manifest
        assertTrue(((Label) node("#versionLabel")).getText().matches("\\d+(\\.\\d+)+.*"));
        assertTrue(node("#loginField").isVisible());
        assertFalse(EslyHotel.wrapper.titleBar.isVisible());
    }

    @Test
    public void emptyLoginShakesTheLoginField() {
        TextField login = node("#loginField");
        // An empty login is refused and its field gets the required-field id.
        clickOn("Entrar");
        assertEquals("required-field", login.getId());
    }

    @Test
    public void loginAndSettingsButtonOpenTheConnectionFormWithoutAStoredConnection() {
        // With no connection stored, Entrar opens the connection form in place of the login.
        clickOn("#loginField").write("ADMIN");
        clickOn("Entrar");
        assertTrue(lookup("#serverField").tryQuery().isPresent());
        assertFalse(lookup("#loginField").tryQuery().isPresent());
    }

    @Test
    public void savingTheConnectionStoresItAndReturnsToTheLogin() throws Exception {
        clickOn("Conexión");
        fillConnectionForm(DB_PORT, "eslyhotel_nueva");
        TextField server = node("#serverField");
        String typed = server.getText();
        interact(() -> server.clear());
        // Guardar with the server emptied is refused; with the typed text put back, it stores the
        // connection and returns to the login.
        clickOn("Guardar");
        assertEquals("required-field", server.getId());
        interact(() -> server.setText(typed));
        clickOn("Guardar");
        assertTrue(node("#loginField").isVisible());
        String props = appProperties();
        assertTrue(props.contains("server=" + DB_SERVER));
        assertTrue(props.contains("database=eslyhotel_nueva"));
        // The password is stored in Base64, with each = of its padding written as \=.
        String encoded = Base64.getEncoder().encodeToString(DB_PASSWORD.getBytes("UTF-8")).replace("=", "\\=");
        assertTrue(props.contains("password=" + encoded), props);
        clickOn("Conexión");
        assertEquals(DB_SERVER, ((TextField) node("#serverField")).getText());
        assertEquals(DB_PORT, ((TextField) node("#portField")).getText());
        assertEquals(DB_PASSWORD, ((TextField) node("#passwordField")).getText());
        assertEquals("eslyhotel_nueva", ((TextField) node("#databaseField")).getText());
    }

    @Test
    public void checkingShowsTheNotFoundPanelOrTheDriversError() {
        clickOn("Conexión");
        fillConnectionForm(DB_PORT, "eslyhotel_no_existe");
        clickOn("Probar");
        assertTrue(node("#notFoundPanel").isVisible());
        // a port that isn't a number is refused before Crear starts
        TextField port = node("#portField");
        // The port is erased by its own length, then replaced with text that isn't a number.
        clickOn(port).eraseText(DB_PORT.length()).write("abc");
        clickOn("Crear");
        assertEquals("required-field", port.getId());
        assertFalse(node("#mainBox").isDisabled());
        // Port 1 gives a connection error, not the not-found panel; the message check accepts
        // either of two wordings.
        clickOn(port).eraseText(3).write("1");
        clickOn("Probar");
        assertFalse(node("#notFoundPanel").isVisible());
        String message = ((Label) node("#messageLabel")).getText();
        assertTrue(message.contains("Connection") || message.contains("onexi"), message);
    }
}
