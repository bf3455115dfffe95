package com.cyvorix.hotel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.stage.Stage;

import javafx.application.Application;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;

/**
 * Starts the program as its users do (EslyHotel.start) in a working directory with no
 * appProperties, so each test begins on the login form with no stored connection.
 */
public abstract class AppTestBase extends FxRobot {

    /** The PostgreSQL server of this machine; -Dtest.db.* change it. */
    public static final String DB_SERVER = System.getProperty("test.db.server", "localhost");
    public static final String DB_PORT = System.getProperty("test.db.port", "5432");
    public static final String DB_USER = System.getProperty("test.db.user", "postgres");
    public static final String DB_PASSWORD = System.getProperty("test.db.password", "postgres");

    protected Stage stage;
    private Application application;

    @BeforeEach
    public void startProgram() throws Exception {
        Files.deleteIfExists(Path.of("appProperties"));
        stage = FxToolkit.registerPrimaryStage();
        application = FxToolkit.setupApplication(EslyHotel.class);
    }

    @AfterEach
    public void stopProgram() throws Exception {
        FxToolkit.cleanupApplication(application);
    }

    protected <T extends Node> T node(String _query) {
        return lookup(_query).query();
    }

    protected String appProperties() throws IOException {
        File f = new File("appProperties");
        return f.exists() ? Files.readString(f.toPath()) : "";
    }

    /**
     * Fills the connection form shown in the window. Its fields are taken in one go, since a
     * shake leaves a field without its id.
     */
    protected void fillConnectionForm(String _port, String _database) {
        String[] ids = {"#serverField", "#portField", "#usernameField", "#passwordField", "#databaseField"};
        String[] values = {DB_SERVER, _port, DB_USER, DB_PASSWORD, _database};
        Node[] fields = new Node[ids.length];
        for (int i = 0; i < ids.length; i++) {
            fields[i] = node(ids[i]);
        }
        for (int i = 0; i < ids.length; i++) {
            clickOn(fields[i]).write(values[i]);
        }
    }
}
