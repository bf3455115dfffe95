/*
 * End-to-end tests that drive the Ajustes › Sistema screens through the menu and then check the
 * result both on screen and in the test database. Each test seeds the rows it needs with SQL, logs
 * in, opens a screen with openMenu, fills and clicks controls, and asserts on labels, control
 * state and values read with queryString. A test switches to another session by clicking
 * #userLabel and then calling login again. Names carry a unique() suffix so rows never match rows
 * from other tests in the shared database. Passwords are stored as Base64 text, so expected values
 * are built with base64.
 */
package com.cyvorix.hotel.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvorix.hotel.DbTestBase;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.data;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.paint.Color;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.Test;
import org.testfx.matcher.control.LabeledMatchers;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Ajustes › Sistema (3001-3004, 3006, 3007), run through the menu as a user does.
 */
public class SistemaTest extends DbTestBase {

    @Test
    public void aWrongCurrentPasswordOrAMismatchedConfirmationIsRefused() throws Exception {
        // Seeds a user of nivel 1 with password "viejo"; the login is generated and returned.
        String login = insertUser(1, "viejo");
        login(login, "viejo");
        openMenu(true, "lbl_sistema", "lbl_password");
        TextField current = node("#currentPasswordField"), nueva = node("#newPasswordField"), confirmar = node("#confirmarPasswordField");
        // The current password is wrong while the new one and its confirmation match, so the
        // refusal checked below can only come from the current password.
        clickOn(current).write("otro");
        clickOn(nueva).write("nuevo1");
        clickOn(confirmar).write("nuevo1").type(KeyCode.ENTER);
        assertEquals(text("msg_pwd_incorrecto"), ((Label) node("#messageLabel")).getText());
        // The field is cleared inside interact because controls are changed on the FX thread; the
        // confirmation still holds "nuevo1", so writing "2" makes it "nuevo12" and creates a
        // mismatch.
        interact(() -> current.clear());
        clickOn(current).write("viejo");
        clickOn(confirmar).write("2").type(KeyCode.ENTER);
        // A mismatch is signalled by the confirmation field's id becoming "required-field" rather
        // than by a message.
        assertEquals("required-field", confirmar.getId());
        // The stored password is still the Base64 of "viejo", so neither refused attempt wrote
        // anything.
        assertEquals(base64("viejo"), queryString("select userpassword from usuarios where userlogin='" + login + "'"));
        // a login whose user is no longer found can't prove the current password either
        execute(TEST_DB, "delete from usuarios where userlogin='" + login + "'");
        // Resetting the confirmation to "nuevo1" makes every field right, so the only remaining
        // reason for refusal is the deleted user row.
        interact(() -> confirmar.clear());
        clickOn(confirmar).write("nuevo1").type(KeyCode.ENTER);
        assertEquals(text("msg_pwd_incorrecto"), ((Label) node("#messageLabel")).getText());
        // A refusal leaves the current-password field as typed.
        assertEquals("viejo", current.getText());
    }

    @Test
    public void aChangedPasswordIsTakenAtTheNextLogin() throws Exception {
        String login = insertUser(1, "viejo");
        login(login, "viejo");
        openMenu(true, "lbl_sistema", "lbl_password");
        clickOn("#currentPasswordField").write("viejo");
        clickOn("#newPasswordField").write("nuevo1");
        clickOn("#confirmarPasswordField").write("nuevo1").type(KeyCode.ENTER);
        assertEquals(text("msg_operacion_ok"), ((Label) node("#messageLabel")).getText());
        clickOn("#userLabel");
        login(login, "nuevo1");
        // The label showing the login proves the new password opened a session.
        assertEquals(login, ((Label) node("#userLabel")).getText());
    }

    @Test
    public void nivelesNewEditAndDelete() throws Exception {
        String name = "Nivel " + unique();
        login("ADMIN", "admin");
        openMenu(true, "lbl_sistema", "lbl_niveles");
        clickOn(text("btn_nuevo")).write(name);
        clickOn(text("btn_guardar"));
        assertEquals("1", queryString("select count(*) from niveles where nombrenivel='" + name + "' and loginregistro='ADMIN'"));
        clickOn(cell(name)).clickOn(text("btn_modificar"));
        // END moves the caret past the existing name, so the row is renamed to "Nivel <suffix> B".
        type(KeyCode.END).write(" B");
        clickOn(text("btn_guardar"));
        assertEquals("1", queryString("select count(*) from niveles where nombrenivel='" + name + " B'"));
        clickOn(cell(name + " B"));
        confirmDelete();
        // The LIKE prefix covers both the original and the edited name, so no version of the row
        // may remain.
        assertEquals("0", queryString("select count(*) from niveles where nombrenivel like '" + name + "%'"));
    }

    @Test
    public void aNivelUsedByAUserIsNotDeleted() throws Exception {
        String name = insertNivel();
        insertUser(nivel(name), "x");
        login("ADMIN", "admin");
        openMenu(true, "lbl_sistema", "lbl_niveles");
        clickOn(cell(name));
        confirmDelete();
        // The message is checked by substring because it holds literal text rather than a
        // resource-bundle key.
        assertTrue(((Label) node("#messageLabel")).getText().contains("hay usuarios con este nivel"));
        assertEquals("1", queryString("select count(*) from niveles where nombrenivel='" + name + "'"));
    }

    @Test
    public void permisosChangeTheMenusOfTheNivelAtTheNextLogin() throws Exception {
        String name = insertNivel();
        String login = insertUser(nivel(name), "clave");
        login("ADMIN", "admin");
        openMenu(true, "lbl_sistema", "lbl_niveles");
        clickOn(cell(name)).clickOn(text("btn_permisos"));
        ListView<?> lista = node("#lista");
        // Scrolling to the last item makes the rows at the end of the list render, so clickOn can
        // find the entry's text.
        interact(() -> lista.scrollTo(lista.getItems().size() - 1));
        // The entry label is the Sistema text, a backslash between spaces, and the users menu
        // text.
        clickOn(text("lbl_sistema") + " \\ " + text("mnu_usuarios"));
        clickOn(text("btn_guardar"));
        // string_agg joins every code stored for the nivel, so a single value proves only the
        // clicked entry was saved.
        assertEquals("3003", queryString("select string_agg(codpermiso::text, ',') from niveles_permisos where codnivel=" + nivel(name)));
        clickOn("#userLabel");
        login(login, "clave");
        openMenu(true, "lbl_sistema", "mnu_usuarios");
        assertTrue(isShown("#nivelesList"));
        // The menu buttons show their text uppercased; finding no button with the niveles label
        // shows that screen is not offered to this nivel.
        assertTrue(lookup("#menuListButton").match(LabeledMatchers.hasText(text("lbl_niveles").toUpperCase())).tryQuery().isEmpty());
    }

    @Test
    public void aNewUserWithAMismatchedConfirmationIsRefused() throws Exception {
        String login = "U" + unique().toUpperCase();
        login("ADMIN", "admin");
        openMenu(true, "lbl_sistema", "mnu_usuarios");
        clickOn(text("btn_nuevo")).write(login);
        TextField confirmar = node("#confirmarField");
        clickOn("#passwordField").write("clave1");
        clickOn(confirmar).write("clave2");
        clickOn(text("btn_guardar"));
        // As with the password change, a mismatched confirmation is flagged through the field id
        // and no user row is written.
        assertEquals("required-field", confirmar.getId());
        assertNull(queryString("select 1 from usuarios where userlogin='" + login + "'"));
    }

    @Test
    public void aNewUserWithLevelAndPhotoCanLogIn() throws Exception {
        String name = insertNivel();
        String login = "U" + unique().toUpperCase();
        File photo = File.createTempFile("foto", ".png");
        // A new 40×40 RGB image written as PNG gives the test a real file the image loader can
        // read.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        login("ADMIN", "admin");
        openMenu(true, "lbl_sistema", "mnu_usuarios");
        // The login is typed lowercase but later queried uppercase, so the screen is expected to
        // store it uppercased.
        clickOn(text("btn_nuevo")).write(login.toLowerCase());
        clickOn("#descripcionField").write("Usuario " + login);
        clickOn("#nivelesList").clickOn(name);
        clickOn("#passwordField").write("clave1");
        clickOn("#confirmarField").write("clave1");
        // The file chooser is the system's own dialog; a picked file is shown as the handler shows it.
        ImageView userImage = node("#userImage");
        // The chooser dialog is skipped by loading the file into the image view on the FX thread.
        interact(() -> Util.loadImage(photo, userImage, 300));
        clickOn(text("btn_guardar"));
        // One concatenated row checks the nivel code, description, the photo's bare file name, the
        // Base64 password and ADMIN as creator.
        assertEquals(nivel(name) + "|Usuario " + login + "|" + photo.getName() + "|" + base64("clave1") + "|ADMIN",
                queryString("select codnivel||'|'||descripcion||'|'||foto||'|'||userpassword||'|'||loginregistro from usuarios where userlogin='" + login + "'"));
        // Saving copies the photo into the image folder under its own file name.
        assertTrue(new File(data.getFilenameInImagePath(photo.getName())).exists());
        clickOn("#userLabel");
        login(login, "clave1");
        assertEquals(login, ((Label) node("#userLabel")).getText());
    }

    @Test
    public void editingAUserKeepsItsLevelAndDeleteRemovesIt() throws Exception {
        String name = insertNivel();
        String login = insertUser(nivel(name), "clave");
        login("ADMIN", "admin");
        openMenu(true, "lbl_sistema", "mnu_usuarios");
        clickOn(cell(login)).clickOn(text("btn_modificar"));
        // Opening an existing user for editing preselects its nivel, compared by the combo value's
        // text.
        assertEquals(name, ((ComboBox<?>) node("#nivelesList")).getValue().toString());
        clickOn("#descripcionField").type(KeyCode.END).write(" B");
        clickOn(text("btn_guardar"));
        assertEquals(nivel(name) + "|Usuario " + login + " B",
                queryString("select codnivel||'|'||descripcion from usuarios where userlogin='" + login + "'"));
        clickOn(cell(login));
        confirmDelete();
        assertNull(queryString("select 1 from usuarios where userlogin='" + login + "'"));
    }

    @Test
    public void acercaOpensItsLinksInTheWebBox() throws Exception {
        login("ADMIN", "admin");
        openMenu(true, "lbl_sistema", "mnu_about");
        // Clicking the link text is expected to load the page in the embedded browser.
        clickOn("PostgreSQL");
        WebView browser = node("#browser");
        assertTrue(browser.isVisible());
        // The engine's location is read on the FX thread via asyncFx, and get() waits for it; only
        // the prefix is compared.
        assertTrue(WaitForAsyncUtils.asyncFx(() -> browser.getEngine().getLocation()).get().startsWith("http://www.postgresql.org"));
    }

    @Test
    public void valoresAreSavedShownAgainAndTheHotelNameIsInTheTitle() throws Exception {
        String hotel = "Hotel " + unique();
        login("ADMIN", "admin");
        clickOn(text("mnu_valores"));
        TextField nombre = node("#nombreHotelField");
        interact(() -> nombre.clear());
        clickOn(nombre).write(hotel);
        // Appending "9" changes the document value; its resulting text is captured before
        // reopening and compared afterwards.
        clickOn("#documentoField").type(KeyCode.END).write("9");
        ColorPicker limpieza = node("#limpiezaColorPicker");
        // The colour is set directly because the picker's popup is not driven.
        interact(() -> limpieza.setValue(Color.rgb(10, 20, 30)));
        clickOn(text("btn_guardar"));
        assertEquals(text("msg_operacion_ok"), ((Label) node("#messageLabel")).getText());
        // The cleaning colour is stored as comma-separated RGB components, here "10,20,30".
        assertEquals(hotel + "|10,20,30|", queryString("select (select stringvalue from valores where item='HOTEL')||'|'||"
                + "(select stringvalue from valores where item='COLORHREQLIMP')||'|'||(select stringvalue from valores where item='LOGO')"));
        // The in-memory colour is updated at save time, without a new login.
        assertEquals(Color.rgb(10, 20, 30), data.colorRequiereLimpieza);
        String documento = ((TextField) node("#documentoField")).getText();
        openMenu(true, "lbl_sistema", "mnu_valores");
        assertEquals(hotel, ((TextField) node("#nombreHotelField")).getText());
        assertEquals(documento, ((TextField) node("#documentoField")).getText());
        assertEquals(Color.rgb(10, 20, 30), ((ColorPicker) node("#limpiezaColorPicker")).getValue());
        clickOn("#userLabel");
        login("ADMIN", "admin");
        assertEquals(hotel, ((Label) node("#hotelLabel")).getText());
    }

    @Test
    public void resetearEmptiesTheMovementsAndKeepsTheCatalogues() throws Exception {
        String u = unique();
        // Each insert takes max+1 as its key (1 on an empty table); the client has saldo 50
        // matched by a movement of 50, and an open caja gets one operation.
        execute(TEST_DB, "insert into clientes (codcliente, nombrecliente, saldo) select coalesce(max(codcliente),0)+1, 'Cli " + u + "', 50 from clientes;"
                + "insert into clientes_movimientos (codmovimiento, codcliente, debe) select coalesce(max(codmovimiento),0)+1,"
                + " (select codcliente from clientes where nombrecliente='Cli " + u + "'), 50 from clientes_movimientos;"
                + "insert into cajas (codcaja, nombrecaja, cerrada) select coalesce(max(codcaja),0)+1, 'Caja " + u + "', false from cajas;"
                + "insert into cajas_operaciones (codoperacion, codcaja) select coalesce(max(codoperacion),0)+1,"
                + " (select codcaja from cajas where nombrecaja='Caja " + u + "') from cajas_operaciones");
        login("ADMIN", "admin");
        openMenu(true, "lbl_sistema", "mnu_resetear");
        // The button is looked up by the same text as the menu entry and clicked to start the
        // reset.
        clickOn(lookup(".button").match(LabeledMatchers.hasText(text("mnu_resetear"))).<Node>query());
        // The reset runs only after its confirmation dialog is accepted.
        accept();
        // Both movement tables must be empty while the client and caja rows survive, with saldo
        // back to 0 and the caja closed.
        assertEquals("0|0|0|true", queryString("select (select count(*) from clientes_movimientos)||'|'||(select count(*) from cajas_operaciones)||'|'||"
                + "(select saldo::int from clientes where nombrecliente='Cli " + u + "')||'|'||(select cerrada from cajas where nombrecaja='Caja " + u + "')"));
    }

    /** A user of the given nivel with the given password; returns its login. */
    private static String insertUser(int _nivel, String _password) throws Exception {
        String login = "U" + unique().toUpperCase();
        // Inserted directly with TEST as creator and editor, bypassing the screens so tests start
        // from a known user.
        execute(TEST_DB, "insert into usuarios (userlogin, userpassword, codnivel, descripcion, loginregistro, loginedicion) values ('"
                + login + "', '" + base64(_password) + "', " + _nivel + ", 'Usuario " + login + "', 'TEST', 'TEST')");
        return login;
    }

    /** A nivel named after the other niveles in the lists; returns its name. */
    private static String insertNivel() throws Exception {
        String name = "Z Nivel " + unique();
        // Created through the database function sp_updatenivel, which assigns the nivel's code.
        execute(TEST_DB, "select sp_updatenivel(0, '" + name + "', 'TEST')");
        return name;
    }

    private static int nivel(String _name) throws Exception {
        // queryString returns null when no row matches, so an unknown name makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(queryString("select codnivel from niveles where nombrenivel='" + _name + "'"));
    }

    private static String base64(String _password) {
        // Uses the platform default charset, matching how the seeded and expected passwords are
        // both encoded here.
        return Base64.getEncoder().encodeToString(_password.getBytes());
    }
}
