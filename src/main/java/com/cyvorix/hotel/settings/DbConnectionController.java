package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.ConnectionString;
import com.cyvorix.hotel.db.HotelException;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.postgresql.util.PSQLException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DbConnectionController extends BorderPane {

    /* VARIABLES GLOBALES */
    @FXML TextField             serverField;
    @FXML TextField             portField;
    @FXML CheckBox              sslField;
    @FXML TextField             usernameField;
    @FXML PasswordField         passwordField;
    @FXML TextField             databaseField;
    @FXML VBox                  mainBox;
    @FXML VBox                  okPanel;
    @FXML VBox                  notFoundPanel;
    @FXML VBox                  dbUpgradePanel;
    @FXML VBox                  systemUpgradePanel;
    @FXML VBox                  progressPanel;
    @FXML VBox                  optionsPanel;
    @FXML Label                 progressLabel;
    @FXML Button                backupButton;
    
    private SavedListener savedListener;
    
    /**
     * Constructor. Lee el fichero FXML que define el diseño del formulario de
     * gestión. El constructor tiene una llamada a initializeUI() que es
     * llamado una vez que el FXML ha sido cargado.
     */
    public DbConnectionController() {
        /* Load the FXML document. */
        if (Util.loadFXML(this, "DbConnection.fxml")) {
            /* FXML document loaded ok.
             * Initialize UI components */
            initializeUI();
        }
    }
    
    /**
     * Inicia los componentes visuales del formulario.
     */
    private void initializeUI() {
        //  Leer los datos de conexión actualmente guardados
        readStoredConnectionString();
    }

    /**
     * Define el Listener para eventos que son disparados desde la clase.
     * @param _listener 
     */
    public void setSavedListener(SavedListener _listener) {
        savedListener = _listener;
    }
    
    /**
     * Evento - clic en el botón Probar.
     */
    @FXML
    private void checkButtonClicked() {
        // Revisar que todos los datos requeridos estén colocados
        if (serverField.getText().length() == 0) {
            Util.shakeRequiredTextField(serverField, true);
            return;
        }
        if (!isPortValid())
            return;
        // Ocultar todos los paneles de información
        hideAllPanels();
        // Intentar conectar a la base de datos
        ConnectionString cs = new ConnectionString();
        buildConnectionString(cs);
        HotelException err = new HotelException();
        data.checkResult result = data.checkPostgreSQLConnection(cs, err);
        switch (result) {
            case NOT_CONNECTED:
                // Mostrar el error
                Util.showFooterMessage(err.errorDescription, 3, false);
                Util.shakeRequiredTextField(serverField, true);
                break;
            case WRONG_FORMAT:
                // Mostrar el error
                Util.showFooterMessage(err.errorDescription, 3, false);
                // Mostrar el panel con la opción de los respaldos
                okPanel.setVisible(true);
                backupButton.setVisible(false);
                // Resaltar el campo de la base de datos
                Util.shakeRequiredTextField(databaseField, true);
                break;
            case DB_NOT_FOUND:
                // Mostrar mensaje avisando que no se encontró la base de datos
                Util.showFooterMessage("msg_db_not_found", 3, true);
                // Resaltar el campo de la base de datos
                Util.shakeRequiredTextField(databaseField, true);
                // Mostrar el panel para crear o restaurar la base de datos
                notFoundPanel.setVisible(true);
                break;
            case DB_NEEDS_UPGRADE:
                // Mostrar mensaje avisando que la estructura de la base de datos está desactualizada
                Util.showFooterMessage("msg_db_needs_upgrade", 3, true);
                // Mostrar mensaje requiriendo una actualización
                dbUpgradePanel.setVisible(true);
                break;
            case SYSTEM_NEEDS_UPGRADE:
                // Mostrar mensaje avisando que el sistema está desactualizado
                Util.showFooterMessage("msg_app_needs_upgrade", 3, true);
                // Mostrar mensaje requiriendo una actualización
                systemUpgradePanel.setVisible(true);
                break;
            case OK:
                // La conexión se pudo establecer con exito.
                Util.showFooterMessage("msg_conexion_ok", 1, true);
                okPanel.setVisible(true);
                backupButton.setVisible(true);
                break;
        }
    }
    
    /**
     * Evento - clic en el botón Guardar.
     */
    @FXML
    private void saveButtonClicked() {
        if (serverField.getText().length() == 0) {
            Util.shakeRequiredTextField(serverField, true);
            return;
        }
        if (usernameField.getText().length() == 0) {
            Util.shakeRequiredTextField(usernameField, true);
            return;
        }
        if (databaseField.getText().length() == 0) {
            Util.shakeRequiredTextField(databaseField, true);
            return;
        }
        if (!isPortValid())
            return;
        // Guardar la cadena de conexión en la propiedad
        ConnectionString cs = new ConnectionString();
        buildConnectionString(cs);
        cs.writeConnectionStringProperty();
        // Aviso de que la operación fue correcta
        Util.showFooterMessage("msg_operacion_ok", 1, true);
        // Llamar la rutina que captura el cambio
        if (savedListener != null)
            savedListener.ConnectionStringSaved();
    }
    
    /**
     * Lee los parámetros actuales de conexión y muestra los datos leídos en todos
     * los controles de texto.
     */
    private void readStoredConnectionString() {
        ConnectionString cs = new ConnectionString();
        if (cs.readConnectionStringProperty()) {
            // Fill in the UI controls
            serverField.setText(cs.server);
            portField.setText(String.valueOf(cs.port));
            if (cs.ssl)
                sslField.setSelected(true);
            usernameField.setText(cs.username);
            passwordField.setText(cs.password);
            databaseField.setText(cs.database);
        }
    }
    
    /**
     * Construir la cadena de conexión a partir de los controles de texto.
     * @param _cs Objeto ConnectionString donde se copian los datos.
     */
    private void buildConnectionString(ConnectionString _cs) {
        _cs.server = serverField.getText();
        _cs.port = portField.getText().length() == 0 ? 0 : Integer.valueOf(portField.getText());
        _cs.ssl = sslField.isSelected();
        _cs.username = usernameField.getText();
        _cs.password = passwordField.getText();
        // PostgreSQL folds the unquoted name that Crear uses to lower case, so the lookup and the
        // connection take it in that form too.
        _cs.database = databaseField.getText().toLowerCase();
    }
    
    /**
     * Un puerto que no es un número entero sacude su campo; uno vacío toma el predeterminado.
     * @return true si el puerto se puede usar.
     */
    private boolean isPortValid() {
        try {
            if (portField.getText().length() > 0)
                Integer.valueOf(portField.getText());
            return true;
        } catch (NumberFormatException ex) {
            Util.shakeRequiredTextField(portField, true);
            return false;
        }
    }
    
    /**
     * Evento - Botón Crear clic.
     */
    @FXML
    private void crearButtonClicked() {
        if (!isPortValid())
            return;
        // Desactivar los controles que no estén activos
        disablePanels(true);
        // Ocultar todos los paneles
        hideAllPanels();
        // Aparecer el panel de progreso
        progressPanel.setVisible(true);
        // Crear la base de datos
        runDbStructure(true);
    }
    
    /**
     * Evento -- Botón Verificar clic.
     */
    @FXML
    private void verificarButtonClicked() {
        if (!isPortValid())
            return;
        // Desactivar los controles que no estén activos
        disablePanels(true);
        // Ocultar todos los paneles
        hideAllPanels();
        // Aparecer el panel de progreso
        progressPanel.setVisible(true);
        // Actualizar la estructura de la base de datos existente
        runDbStructure(false);
    }
    
    /**
     * Evento -- Botón Restaurar clic.
     */
    @FXML
    private void restaurarButtonClicked() {
        if (!isPortValid())
            return;
        // Abrir el cuadro de diálogo de carga de archivo
        FileChooser.ExtensionFilter extFilter;
        extFilter = new FileChooser.ExtensionFilter("Backup files (*.bak)", "*.bak");
        FileChooser openDialog = new FileChooser();
        openDialog.getExtensionFilters().add(extFilter);
        File selectedFile = openDialog.showOpenDialog(EslyHotel.mainAppStage);
        if (selectedFile == null)
            return;
        // Desactivar los controles que no estén activos
        disablePanels(true);
        // Ocultar todos los paneles
        hideAllPanels();
        // Aparecer el panel de progreso
        progressPanel.setVisible(true);
        // Ejecutar la restauración
        runRestore(selectedFile);
    }
    
    /**
     * Desactiva/Activa los paneles con las opciones.
     * @param _disabled
     */
    public void disablePanels(boolean _disabled) {
        optionsPanel.setDisable(_disabled);
        mainBox.setDisable(_disabled);
        okPanel.setDisable(_disabled);
        notFoundPanel.setDisable(_disabled);
        dbUpgradePanel.setDisable(_disabled);
        systemUpgradePanel.setDisable(_disabled);
    }
    
    /**
     * Esconde todos los paneles adicionales.
     */
    public void hideAllPanels() {
        okPanel.setVisible(false);
        notFoundPanel.setVisible(false);
        dbUpgradePanel.setVisible(false);
        systemUpgradePanel.setVisible(false);
        progressPanel.setVisible(false);
    }
    
    /**
     * Ejecuta algunos pasos iniciales antes de pasar a la creación o renovación de
     * la estructura de la base de datos.
     */
    private void runDbStructure(boolean _createDb) {
        ConnectionString cs = new ConnectionString();
        buildConnectionString(cs);
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        dbBuilder db = new dbBuilder(cs, _createDb, scheduler);
        scheduler.schedule(db, 1, TimeUnit.SECONDS);
    }
    
    /**
     * Ejecuta algunos pasos iniciales antes de restaurar el respaldo.
     * @param _file Archivo de respaldo para restaurar.
     */
    private void runRestore(File _file) {
        ConnectionString cs = new ConnectionString();
        buildConnectionString(cs);
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        dbBuilder db = new dbBuilder(cs, scheduler, _file.getAbsolutePath());
        scheduler.schedule(db, 1, TimeUnit.SECONDS);
    }
    
    /**
     * Implements current procedure for automated database build or upgrading
     */
    private class dbBuilder implements Runnable {
        
        private ConnectionString        cs;
        private Connection              cn = null;
        private Document                doc = null;
        private final ScheduledExecutorService scheduler;
        private final boolean           isRestoringDb;
        private final String            backupFilename;
        
        private int             stage = 0;
        
        public dbBuilder(ConnectionString _cs, boolean _mustCreateDb, ScheduledExecutorService _scheduler) {
            cs = _cs;
            stage = _mustCreateDb ? 0 : 1;
            scheduler = _scheduler;
            isRestoringDb = false;
            backupFilename = "";
        }

        public dbBuilder(ConnectionString _cs, ScheduledExecutorService _scheduler, String _backupFilename) {
            cs = _cs;
            stage = 0;
            scheduler = _scheduler;
            isRestoringDb = true;
            backupFilename = _backupFilename;
        }
        
        @Override
        public void run() {
            // Cuál ejecución desea?
            if (isRestoringDb)
                runRestore();
            else
                runDbBuild();
        }
        
        /**
         * Flujo de operación para el escenario de Restauración de Base de Datos.
         */
        private void runRestore() {
            /*
                stage
                0   --> Abrir el archivo de restauración
                1   --> Confirmar que es un respaldo de esta aplicación
                2   --> Crear la base de datos vacía
                3   --> Abrir conexión
                4   --> Procesar tablas desde el respaldo
                5   --> Procesar funciones desde el respaldo
                6   --> Actualizar datos desde el respaldo
                7   --> Procesar índices desde el respaldo
                8   --> Procesar restricciones por llave desde el respaldo
                
                1000 --> Finalizado por errores
                2000 --> Finalizado correctamente
            */
            boolean keepRunning = true;
            while (keepRunning) {
                switch (stage) {
                    case 0:
                        stage = openRestoreFile() ? 1 : 1000;
                        break;
                    case 1:
                        if (isProperRestoreFile())
                            stage = 2;
                        else {
                            showUIMessage(Util.appBundle.getString("msg_respaldo_error"));
                            stage = 1000;
                        }
                        break;
                    case 2:
                        stage = createDb() ? 3 : 1000;
                        break;
                    case 3:
                        stage = openConnection() ? 4 : 1000;
                        break;
                    case 4:
                        stage = processTables() ? 5 : 1000;
                        break;
                    case 5:
                        stage = processFunctions() ? 6 : 1000;
                        break;
                    case 6:
                        stage = restoreData() ? 7 : 1000;
                        break;
                    case 7:
                        stage = processIndexes() ? 8 : 1000;
                        break;
                    case 8:
                        stage = processForeignKeys() ? 2000 : 1000;
                        break;
                    case 1000:
                        cleanUp();
                        keepRunning = false;
                        break;
                    case 2000:
                        cleanUp();
                        keepRunning = false;
                        showUIMessage(String.format("OK\r\n%s", Util.getLangString("msg_restaurar_ok")));
                        break;
                    default:
                        break;
                }
                try {
                    Thread.sleep(150);
                } catch (InterruptedException ex) {
                }
            }
            // Finish the timer
            scheduler.shutdown();
            // Reactivate the main UI
            Platform.runLater(() -> {disablePanels(false);});
        }
        
        /**
         * Flujo de operación para el escenario de Creación o Reactualización de Base de Datos.
         */
        private void runDbBuild() {
            /*
                stage
                0   --> Crear la base de datos vacía
                1   --> Abrir conexión
                2   --> Cargar archivo de estructura XML
                3   --> Procesar las tablas definidas en el XML
                4   --> Procesar las llaves foráneas definidas en el XML
                5   --> Procesar índices definidos en el XML
                6   --> Procesar funciones definidas en el XML
                7   --> Procesar datos adicionales definidos en la tabla Updates del XML
                
                1000 --> Finaliza ejecución por errores.
                2000 --> Finaliza ejecución correctamente.
            */
            boolean keepRunning = true;
            while (keepRunning) {
                switch(stage) {
                    case 0:
                        stage = createDb() ? 1 : 1000;
                        break;
                    case 1:
                        stage = openConnection() ? 2 : 1000;
                        break;
                    case 2:
                        stage = openStructureXML() ? 3 : 1000;
                        break;
                    case 3:
                        stage = processTables() ? 4 : 1000;
                        break;
                    case 4:
                        stage = processForeignKeys() ? 5 : 1000;
                        break;
                    case 5:
                        stage = processIndexes() ? 6 : 1000;
                        break;
                    case 6:
                        stage = processFunctions() ? 7 : 1000;
                        break;
                    case 7:
                        stage = processUpdates() ? 2000 : 1000;
                        break;
                    case 1000:
                        cleanUp();
                        keepRunning = false;
                        break;
                    case 2000:
                        cleanUp();
                        showUIMessage(String.format("OK\r\n%s", Util.getLangString("msg_operacion_ok")));
                        keepRunning = false;
                        break;
                }
                try {
                    Thread.sleep(150);
                } catch (InterruptedException ex) {
                }
            }
            // Finish the timer
            scheduler.shutdown();
            // Reactivate the main UI
            Platform.runLater(() -> {disablePanels(false);});
        }

        /**
         * Create the new database
         * @return true if the database was successfully created
         */
        private boolean createDb() {
            boolean returnValue = true;
            showUIMessage(Util.appBundle.getString("msg_creando_db"));
            HotelException err = new HotelException();
            if (!data.createPostgreSQLDb(cs, err)) {
                showUIMessage(err.errorDescription);
                returnValue = false;
            }
            
            return returnValue;
        }
        
        /**
         * Open a normal connection
         * @return true if the connection was successful
         */
        private boolean openConnection() {
            boolean returnValue = false;
            try {
                Properties props = new Properties ();
                props.setProperty("user", cs.username);
                props.setProperty("password", cs.password);
                props.setProperty("loginTimeout", "30");  // 30 seconds
                props.setProperty("socketTimeout", "45"); // 45 seconds
                cn = DriverManager.getConnection(cs.toString(), props);
                returnValue = true;
            } catch (PSQLException ex) {
                showUIMessage(ex.getLocalizedMessage());
            } catch (SQLException ex) {
                showUIMessage(ex.getLocalizedMessage());
            }
            
            return returnValue;
        }

        /**
         * Open the XML structure file
         * @return true if the file was successfully open
         */
        private boolean openStructureXML() {
            boolean returnValue = false;
            
            InputStream is = getClass().getResourceAsStream("/com/cyvorix/hotel/db/structure.xml");
                    
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                doc = dBuilder.parse(is);
                doc.getDocumentElement().normalize();
                is.close();
                returnValue = true;

            } catch (ParserConfigurationException | IOException | SAXException ex) {
                Logger.getLogger(DbConnectionController.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            return returnValue;
        }
        
        /**
         * Show a message in the progress panel
         * @param _message 
         */
        private void showUIMessage(String _message)
        {
            Platform.runLater(new Runnable() {
                @Override public void run() {
                    progressLabel.setText(_message);
                }
            });
        }
        
        /**
         * Release used resources and return to normal state
         */
        private void cleanUp() {
            if (doc != null)
                doc = null;
            if (cn != null) {
                try {
                    cn.close(); 
                } catch (SQLException ex) {
                    Logger.getLogger(DbConnectionController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        /**
         * Creates new tables or add new fields to existing tables.
         * @return 
         */
        private boolean processTables() {
            
            NodeList tables = doc.getElementsByTagName("Table");
            for (int i = 0; i < tables.getLength(); i++) {
                
                Element tableElement = (Element) tables.item(i);
                showUIMessage(String.format("TABLE %s", tableElement.getAttribute("Name")));
                // Capturing all field definitions
                NodeList fields = tableElement.getElementsByTagName("Field");
                // Determine if the table exists
                if (doesTableExist(tableElement.getAttribute("Name"))) {
                    // Table already exists, only new fields will be added
                    for (int j = 0; j < fields.getLength(); j++) {
                        Element fieldElement = (Element) fields.item(j);
                        if (!doesFieldExist(tableElement.getAttribute("Name"), fieldElement.getAttribute("Name"))) {
                            StringBuilder sql = new StringBuilder();
                            sql.append(String.format("alter table %s add column %s %s %s;",
                                tableElement.getAttribute("Name"), fieldElement.getAttribute("Name"),
                                fieldElement.getAttribute("Type"), fieldElement.getAttribute("Attributes")));
                            if (!executeSQL(sql.toString()))
                                return false;
                        }
                    }
                }
                else {
                    // Table doesn't exist, create a brand new
                    boolean firstField = true;
                    StringBuilder sql = new StringBuilder();
                    sql.append(String.format("create table %s\r\n", tableElement.getAttribute("Name")));
                    sql.append("(\r\n");
                    for (int j = 0; j < fields.getLength(); j++) {
                        Element fieldElement = (Element) fields.item(j);
                        if (!firstField)
                            sql.append(",\r\n");
                        sql.append(String.format(" %s %s %s", fieldElement.getAttribute("Name"),
                            fieldElement.getAttribute("Type"), fieldElement.getAttribute("Attributes")));
                        firstField = false;
                    }
                    // Capture the primary key options
                    NodeList pKeys = tableElement.getElementsByTagName("PrimaryKey");
                    if (pKeys.getLength() > 0) {
                        Element pKey = (Element) pKeys.item(0);
                        sql.append(",\r\n");
                        sql.append(String.format("constraint %s primary key (%s)\r\n",
                            pKey.getAttribute("Name"), pKey.getAttribute("Fields")));
                    }
                    sql.append(")\r\n");
                    sql.append("with (  oids=false );\r\n");
                    sql.append(String.format("alter table %s owner to %s;",
                        tableElement.getAttribute("Name"), cs.username));
                    if (!executeSQL(sql.toString()))
                        return false;
                }
            }
            return true;
        }

        /**
         * Verify if a table exists
         * @param _tableName
         * @return 
         */
        private boolean doesTableExist(String _tableName) {
            boolean returnValue = false;
            
            try {
                Statement st = cn.createStatement();
                ResultSet rs = st.executeQuery(String.format(
                        "select 1 from information_schema.tables where table_name ilike '%s'", _tableName));
                returnValue = rs.next();
                rs.close();
                st.close();
            } catch (SQLException ex) {
                Logger.getLogger(DbConnectionController.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            return returnValue;
        }
        
        /**
         * Verify if a table's field already exists
         * @param _tableName Name of the table
         * @param _fieldName Name of the field
         * @return 
         */
        private boolean doesFieldExist(String _tableName, String _fieldName) {
            boolean returnValue = false;
            
            try {
                Statement st = cn.createStatement();
                ResultSet rs = st.executeQuery(String.format(
                        "select 1 from information_schema.columns where table_name ilike '%s' and column_name ilike '%s'",
                        _tableName, _fieldName));
                returnValue = rs.next();
                rs.close();
                st.close();
            } catch (SQLException ex) {
                Logger.getLogger(DbConnectionController.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            return returnValue;
        }
        
        /**
         * Verify is a foreign key exists
         * @param _constraintName
         * @return 
         */
        private boolean doesForeignKeyExist(String _constraintName) {
            boolean returnValue = false;
            
            try {
                Statement st = cn.createStatement();
                ResultSet rs = st.executeQuery(String.format(
                        "select 1 from information_schema.constraint_table_usage where constraint_name ilike '%s'",
                        _constraintName));
                returnValue = rs.next();
                rs.close();
                st.close();
            } catch (SQLException ex) {
                Logger.getLogger(DbConnectionController.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            return returnValue;
        }
        
        /**
         * Determine if an index already exists
         * @param _indexName
         * @return 
         */
        private boolean doesIndexExist(String _indexName) {
            boolean returnValue = false;
            
            try {
                Statement st = cn.createStatement();
                ResultSet rs = st.executeQuery(String.format(
                        "select 1 from pg_indexes where indexname ilike '%s'",
                        _indexName));
                returnValue = rs.next();
                rs.close();
                st.close();
            } catch (SQLException ex) {
                Logger.getLogger(DbConnectionController.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            return returnValue;
        }
        
        /**
         * Determine if the niveles table has info
         * @return 
         */
        private boolean doNivelesExist() {
            boolean returnValue = false;
            
            try {
                Statement st = cn.createStatement();
                ResultSet rs = st.executeQuery("select 1 from niveles");
                returnValue = rs.next();
                rs.close();
                st.close();
            } catch (SQLException ex) {
                Logger.getLogger(DbConnectionController.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            return returnValue;
        }
        
        /**
         * Execute a script
         * @param _sql
         * @return 
         */
        private boolean executeSQL(String _sql) {
            boolean returnValue = false;
            
            try {
                Statement st = cn.createStatement();
                st.executeUpdate(_sql);
                st.close();
                returnValue = true;
            } catch (SQLException ex) {
                showUIMessage(ex.getLocalizedMessage());
            }
            
            return returnValue;
        }

        /**
         * Create foreign keys between tables
         * @return 
         */
        private boolean processForeignKeys() {
            NodeList tables = doc.getElementsByTagName("Table");
            for (int i = 0; i < tables.getLength(); i++) {
                Element table = (Element) tables.item(i);
                NodeList constraints = table.getElementsByTagName("ForeignKey");
                for (int j = 0; j < constraints.getLength(); j++) {
                    Element fKey = (Element) constraints.item(j);
                    showUIMessage(String.format("FOREIGN-KEY %s", fKey.getAttribute("Name")));
                    if (!doesForeignKeyExist(fKey.getAttribute("Name"))) {
                        if (!executeSQL(String.format(
                            "alter table %s add constraint %s foreign key (%s) references %s match simple on update no action on delete no action;",
                            table.getAttribute("Name"), fKey.getAttribute("Name"),
                            fKey.getAttribute("Fields"), fKey.getAttribute("References")))) {
                            return false;
                        }
                    }
                }
            }
            
            return true;
        }

        /**
         * Create the indexes required on the database
         * @return 
         */
        private boolean processIndexes() {
            NodeList indexes = doc.getElementsByTagName("Index");
            
            for (int i = 0; i < indexes.getLength(); i++) {
                Element index = (Element) indexes.item(i);
                showUIMessage(String.format("INDEX %s", index.getAttribute("Name")));
                if (!doesIndexExist(index.getAttribute("Name"))) {
                    if (!executeSQL(String.format(
                        "create %s index %s ON %s using btree (%s);",
                        index.getAttribute("Unique").equalsIgnoreCase("true") ? "unique" : "",
                        index.getAttribute("Name"), index.getAttribute("Table"),
                        index.getAttribute("Fields")))) {
                        return false;
                    }
                }
            }
            return true;
        }
        
        /**
         * Create the functions required on the database
         * @return 
         */
        private boolean processFunctions() {
            NodeList functions = doc.getElementsByTagName("Function");
            
            for (int i = 0; i < functions.getLength(); i++) {
                Element function = (Element) functions.item(i);
                showUIMessage(String.format("FUNCTION %s", function.getAttribute("Name")));
                // run queries to create ALL functions
                if (!executeSQL(function.getTextContent().replaceAll(Pattern.quote("{owner}"), cs.username)))
                    return false;
            }
            
            return true;
        }
        
        /**
         * Actualiza el contenido de la base de datos con lo que se haya definido en
         * el archivo structure.xml
         * @return true si no se presentaron problemas
         */
        private boolean processUpdates() {
            
            NodeList updates = doc.getElementsByTagName("Update");
            boolean crearNuevoUsuario = !doNivelesExist();
            
            for (int i = 0; i < updates.getLength(); i++) {
                Element update = (Element) updates.item(i);
                String updateName = update.getAttribute("Name");
                showUIMessage(String.format("UPDATE %s", updateName));
                // Definir si existe alguna condición para poder ejecutar la actualización
                boolean canExecute = true;
                if (updateName.equalsIgnoreCase("nivelinicial")) {
                    canExecute = crearNuevoUsuario;
                }
                else if (updateName.equalsIgnoreCase("permisosiniciales")) {
                    canExecute = false;
                    if (crearNuevoUsuario) {
                        // Add all permissions to the new user
                        List<ListItem> permisos = Util.getPermisos();
                        for (int j = 0; j < permisos.size(); j++) {
                            if (!executeSQL(String.format(
                                "insert into niveles_permisos (codnivel, codpermiso) values (1, %s)",
                                    permisos.get(j).codigo)))
                                return false;
                        }
                    }
                }
                else if (updateName.equalsIgnoreCase("usuarioinicial")) {
                    canExecute = crearNuevoUsuario;
                }
                
                if (canExecute) {
                    if (!executeSQL(update.getTextContent()))
                        return false;
                }
            }
            return true;
        } 

        /**
         * Read the backup file contents
         * @return 
         */
        private boolean openRestoreFile() {
            boolean returnValue = false;
            
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Backup files never carry a DOCTYPE; refuse it to block external entities
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                InputStream is = new FileInputStream(backupFilename);
                
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                doc = dBuilder.parse(is);
                doc.getDocumentElement().normalize();
                is.close();
                returnValue = true;

            } catch (ParserConfigurationException | IOException | SAXException ex) {
                Logger.getLogger(DbConnectionController.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            return returnValue;
        }

        /**
         * Verify that this backup file was generated by this application
         * @return 
         */
        private boolean isProperRestoreFile() {
            boolean returnValue = false;
            
            NodeList bckList = doc.getElementsByTagName("Backup");
            if (bckList.getLength() > 0) {
                Element bck = (Element) bckList.item(0);
                String appName = bck.getAttribute("App");
                String version = bck.getAttribute("Version");
                returnValue = appName.equalsIgnoreCase("eslyhotel") && version.equalsIgnoreCase("3");
            }
            return returnValue;
        }

        /**
         * Restore the data from the backup file
         * @return 
         */
        private boolean restoreData() {
            showUIMessage("DATA ...");
            
            NodeList rows = doc.getElementsByTagName("Row");
            String tableName = "-";
            List<String> fieldNames = new ArrayList<>();
            int index = 0;
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
            for (int i = 0; i < rows.getLength(); i++) {
                Element row = (Element) rows.item(i);
                // Build the sql to insert the row
                StringBuilder campos = new StringBuilder();
                StringBuilder valores = new StringBuilder();
                if (!row.getAttribute("Table").equalsIgnoreCase(tableName)) {
                    tableName = row.getAttribute("Table");
                    fieldNames.clear();
                    getTableFieldNames(tableName, fieldNames);
                }
                NodeList fields = row.getElementsByTagName("Field");
                for (int j = 0; j < fields.getLength(); j++) {
                    Element field = (Element) fields.item(j);
                    if (fieldNames.contains(field.getAttribute("Name"))) {
                        if (campos.length() > 0)
                            campos.append(", ");
                        campos.append(field.getAttribute("Name"));
                        if (valores.length() > 0)
                            valores.append(", ");
                        valores.append("?");
                    }
                }
                try {
                    index = 0;
                    PreparedStatement pst = cn.prepareStatement(String.format(
                            "insert into %s (%s) values (%s);", row.getAttribute("Table"), campos.toString(),
                            valores.toString()));
                    for (int j = 0; j < fields.getLength(); j++) {
                        Element field = (Element) fields.item(j);
                        if (fieldNames.contains(field.getAttribute("Name"))) {
                            index++;
                            String type = field.getAttribute("Type");
                            if (type.equalsIgnoreCase("boolean")) {
                                pst.setBoolean(index, field.getTextContent().equalsIgnoreCase("true"));
                            }
                            else if (type.equalsIgnoreCase("integer")) {
                                pst.setInt(index, Integer.valueOf(field.getTextContent()));
                            }
                            else if (type.equalsIgnoreCase("numeric")) {
                                pst.setBigDecimal(index, convertBackupDecimalToDecimal(field.getTextContent()));
                            }
                            else if (type.equalsIgnoreCase("timestamp with time zone")) {
                                pst.setTimestamp(index, new Timestamp(formatter.parse(field.getTextContent()).getTime()));
                            }
                            else if (type.equalsIgnoreCase("time with time zone")) {
                                pst.setTime(index, new Time(formatter.parse(field.getTextContent()).getTime()));
                            }
                            else {
                                pst.setString(index, field.getTextContent());
                            }
                        }
                    }
                    pst.executeUpdate();
                    pst.close();
                } catch (ParseException ex) {
                    Logger.getLogger(DbConnectionController.class.getName()).log(Level.SEVERE, null, ex);
                } catch (SQLException ex) {
                    showUIMessage(ex.getLocalizedMessage());
                    return false;
                }
            }
            
            return true;
        }
        
        /**
         * Convert a Decimal expression in a backup file into a decimal value
         * @param _decimal Textual representation of decimal value
         * @return Decimal value
         */
        private BigDecimal convertBackupDecimalToDecimal(String _decimal) {
            String[] items = _decimal.split(Pattern.quote("|"));
            BigDecimal bd = new BigDecimal(items[0]);
            if (items.length > 1) {
                BigDecimal decPart = new BigDecimal(items[1]);
                int factor = 1;
                for (int i = 0; i < items[1].length(); i++)
                    factor *= 10;
                decPart = decPart.divide(new BigDecimal(factor));
                // The sign is read from the text, since "-0" (a value between -1 and 0) is zero
                if (items[0].startsWith("-"))
                    bd = bd.subtract(decPart);
                else
                    bd = bd.add(decPart);
            }
            return bd;
        }

        /**
         * Obtain a list of all the fields' name in the selected table
         * @param _tableName
         * @param _tableFields 
         */
        private void getTableFieldNames(String _tableName, List<String> _tableFields) {
            try {
                Statement st = cn.createStatement();
                ResultSet rs = st.executeQuery(String.format(
                        "select column_name from information_schema.columns where table_name = '%s'", _tableName));
                while (rs.next())
                    _tableFields.add(rs.getString(1));
                rs.close();
                st.close();
            } catch (SQLException ex) {
                Logger.getLogger(DbConnectionController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Evento - Botón Respaldo clic.
     */
    @FXML
    private void backupButtonClicked() {
        if (!isPortValid())
            return;
        // Abrir el cuadro de diálogo de guardado de archivo
        FileChooser.ExtensionFilter extFilter;
        extFilter = new FileChooser.ExtensionFilter("Backup files (*.bak)", "*.bak");
        FileChooser saveDialog = new FileChooser();
        saveDialog.getExtensionFilters().add(extFilter);
        File selectedFile = saveDialog.showSaveDialog(EslyHotel.mainAppStage);
        if (selectedFile == null)
            return;
        // Desactivar los controles que no estén activos
        disablePanels(true);
        // Ocultar todos los paneles
        hideAllPanels();
        // Aparecer el panel de progreso
        progressPanel.setVisible(true);
        // Ejecutar el respaldo
        runBackup(selectedFile);
    }
    
    /**
     * Ejecuta algunos pasos iniciales antes de ejecutar el respaldo.
     * @param _file Archivo de respaldo de la base de datos.
     */
    private void runBackup(File _file) {
        ConnectionString cs = new ConnectionString();
        buildConnectionString(cs);
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        dbBackupBuilder db = new dbBackupBuilder(cs, scheduler, _file.getAbsolutePath());
        scheduler.schedule(db, 1, TimeUnit.SECONDS);
    }
    
    /**
     * Implements current procedure for automated database backup
     */
    private class dbBackupBuilder implements Runnable {
        
        private ConnectionString        cs = null;
        private Connection              cn = null;
        private Document                doc = null;
        private OutputStream            output = null;
        private final ScheduledExecutorService scheduler;
        private final String            backupFilename;
        
        private int             stage = 0;
        private List<String>    backedUpTables = new ArrayList<>();
        private String          writeError = null;
        
        public dbBackupBuilder(ConnectionString _cs, ScheduledExecutorService _scheduler, String _backupFilename) {
            cs = _cs;
            scheduler = _scheduler;
            backupFilename = _backupFilename;
        }
        
        @Override
        public void run() {
            /*
                stage
                0 --> Abrir el archivo de estructura
                1 --> Abrir la conexión con la base de datos
                2 --> Crear el archivo de respaldo
                3 --> Respaldar las tablas
                4 --> Respaldar los índices
                5 --> Respaldar las funciones
                6 --> Respaldar datos
                
                1000 --> Finaliza ejecución por errores.
                2000 --> Finaliza ejecución correctamente.
            */
            boolean keepRunning = true;
            while (keepRunning) {
                switch(stage) {
                    case 0:
                        stage = openStructureXML() ? 1 : 1000;
                        break;
                    case 1:
                        stage = openConnection() ? 2 : 1000;
                        break;
                    case 2:
                        stage = createBackupFile() ? 3 : 1000;
                        break;
                    case 3:
                        stage = backupTables() ? 4 : 1000;
                        break;
                    case 4:
                        stage = backupIndexes() ? 5 : 1000;
                        break;
                    case 5:
                        stage = backupFunctions() ? 6 : 1000;
                        break;
                    case 6:
                        stage = backupData() && writeError == null ? 2000 : 1000;
                        // A failed write is shown in place of the last step
                        if (writeError != null)
                            showUIMessage(writeError);
                        break;
                    case 1000:
                        cleanUp();
                        keepRunning = false;
                        break;
                    case 2000:
                        cleanUp();
                        keepRunning = false;
                        showUIMessage(String.format("OK\r\n%s", Util.getLangString("msg_respaldo_ok")));
                        break;
                }
                try {
                    Thread.sleep(150);
                } catch (InterruptedException ex) {
                }
            }
            // Finish the timer
            scheduler.shutdown();
            // Reactivate the main UI
            Platform.runLater(() -> {disablePanels(false);});
        }
        
        /**
         * Open the XML structure file
         * @return true if the file was successfully open
         */
        private boolean openStructureXML() {
            boolean returnValue = false;
            
            InputStream is = getClass().getResourceAsStream("/com/cyvorix/hotel/db/structure.xml");
                    
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                doc = dBuilder.parse(is);
                doc.getDocumentElement().normalize();
                is.close();
                returnValue = true;

            } catch (ParserConfigurationException | IOException | SAXException ex) {
                Logger.getLogger(DbConnectionController.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            return returnValue;
        }
        
        /**
         * Open a normal connection
         * @return true if the connection was successful
         */
        private boolean openConnection() {
            boolean returnValue = false;
            try {
                cn = DriverManager.getConnection(cs.toString(), cs.username, cs.password);
                returnValue = true;
            } catch (PSQLException ex) {
                showUIMessage(ex.getLocalizedMessage());
            } catch (SQLException ex) {
                showUIMessage(ex.getLocalizedMessage());
            }
            
            return returnValue;
        }
        
        /**
         * Show a message in the progress panel
         * @param _message 
         */
        private void showUIMessage(String _message)
        {
            Platform.runLater(new Runnable() {
                @Override public void run() {
                    progressLabel.setText(_message);
                }
            });
        }
        
        /**
         * Release used resources and return to normal state
         */
        private void cleanUp() {
            if (doc != null)
                doc = null;
            if (output != null) {
                try {
                    output.close();
                    output = null;
                } catch (IOException ex) {
                    Logger.getLogger(DbConnectionController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (cn != null) {
                try {
                    cn.close(); 
                } catch (SQLException ex) {
                    Logger.getLogger(DbConnectionController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        
        /**
         * Open or create the backup file
         * @return 
         */
        private boolean createBackupFile() {
            boolean returnValue = false;
            
            try {
                output = new FileOutputStream(backupFilename);
                returnValue = true;
            } catch (FileNotFoundException ex) {
                showUIMessage(ex.getLocalizedMessage());
            }
            
            return returnValue;
        }

        private boolean backupTables() {
            
            writeLine("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n");
            writeLine("<Backup App=\"eslyhotel\" Version=\"3\">\r\n");
            writeLine("<Tables>\r\n");
            
            NodeList tables = doc.getElementsByTagName("Table");
            for (int i = 0; i < tables.getLength(); i++) {
                Element table = (Element) tables.item(i);
                backedUpTables.add(table.getAttribute("Name"));
                showUIMessage(String.format("TABLE %s", table.getAttribute("Name")));
                writeLine(String.format("<Table Name=\"%s\">\r\n", table.getAttribute("Name")));
                // add fields
                writeLine("<Fields>\r\n");
                NodeList fields = table.getElementsByTagName("Field");
                for (int j = 0; j < fields.getLength(); j++) {
                    Element field = (Element) fields.item(j);
                    writeLine(String.format("<Field Name=\"%s\" Type=\"%s\" Attributes=\"%s\" />\r\n",
                            field.getAttribute("Name"), field.getAttribute("Type"), field.getAttribute("Attributes")));
                }
                writeLine("</Fields>\r\n");
                // Add primary key(s)
                NodeList constraints = table.getElementsByTagName("PrimaryKey");
                for (int j = 0; j < constraints.getLength(); j++) {
                    Element constraint = (Element) constraints.item(j);
                    writeLine(String.format("<PrimaryKey Name=\"%s\" Fields=\"%s\" />\r\n",
                        constraint.getAttribute("Name"), constraint.getAttribute("Fields")));
                }
                // Add foreign key(s) if they exist
                constraints = table.getElementsByTagName("ForeignKey");
                if (constraints.getLength() > 0) {
                    writeLine("<ForeignKeys>\r\n");
                    for (int j = 0; j < constraints.getLength(); j++) {
                        Element constraint = (Element) constraints.item(j);
                        writeLine(String.format("<ForeignKey Name=\"%s\" Fields=\"%s\" References=\"%s\" />\r\n",
                            constraint.getAttribute("Name"), constraint.getAttribute("Fields"), constraint.getAttribute("References")));
                    }
                    writeLine("</ForeignKeys>\r\n");
                }
                // End of current table
                writeLine("</Table>\r\n");
            }
            writeLine("</Tables>\r\n");
            
            return true;
        }

        private void writeLine(String _line) {
            try {
                output.write(_line.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ex) {
                Logger.getLogger(DbConnectionController.class.getName()).log(Level.SEVERE, null, ex);
                // The backup ends in error rather than OK
                writeError = ex.getLocalizedMessage();
            }
        }

        private boolean backupIndexes() {
            NodeList indexes = doc.getElementsByTagName("Index");
            writeLine("<Indexes>\r\n");
            for (int i = 0; i < indexes.getLength(); i++) {
                Element index = (Element) indexes.item(i);
                showUIMessage(String.format("INDEX %s", index.getAttribute("Name")));
                writeLine(String.format("<Index Name=\"%s\" Table=\"%s\" Fields=\"%s\" Unique=\"%s\" />\r\n",
                        index.getAttribute("Name"), index.getAttribute("Table"),
                        index.getAttribute("Fields"), index.getAttribute("Unique")));
            }
            writeLine("</Indexes>\r\n");
            return true;
        }

        private boolean backupFunctions() {
            NodeList functions = doc.getElementsByTagName("Function");
            writeLine("<Functions>\r\n");
            for (int i = 0; i < functions.getLength(); i++) {
                Element function = (Element) functions.item(i);
                showUIMessage(String.format("FUNCTION %s", function.getAttribute("Name")));
                writeLine(String.format("<Function Name=\"%s\">\r\n", function.getAttribute("Name")));
                writeLine(String.format("<![CDATA[%s]]>", function.getTextContent()));
                writeLine("</Function>");
            }
            writeLine("</Functions>\r\n");
            return true;
        }

        private boolean backupData() {
            // get tables from database
            writeLine("<Data>\r\n");
            List<String> tableArray = new ArrayList<>();
            List<String> fieldArray = new ArrayList<>();
            List<String> typeArray = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
            
            try {
                Statement st = cn.createStatement();
                ResultSet rs = st.executeQuery("select table_name from information_schema.tables");
                while (rs.next()) {
                    // Proceed only if table also exists in structure.xml file
                    if ( backedUpTables.contains(rs.getString(1)) )
                        tableArray.add(rs.getString(1));
                }
                rs.close();
                st.close();
            } catch (SQLException ex) {
                showUIMessage(ex.getLocalizedMessage());
                return false;
            }
            // backup the table
            for (int i = 0; i < tableArray.size(); i++) {
                showUIMessage(String.format("DATA %s", tableArray.get(i)));
                fieldArray.clear();
                typeArray.clear();
                StringBuilder columns = new StringBuilder();
                Statement st;
                ResultSet rs;
                try {
                    st = cn.createStatement();
                    rs = st.executeQuery(String.format(
                            "select column_name, data_type from information_schema.columns where table_name = '%s'",
                            tableArray.get(i)));
                    while (rs.next()) {
                        fieldArray.add(rs.getString(1));
                        typeArray.add(rs.getString(2).toLowerCase());
                        if (columns.length() > 0)
                            columns.append(", ");
                        columns.append(rs.getString(1));
                    }
                    rs.close();
                    st.close();
                } catch (SQLException ex) {
                    showUIMessage(ex.getLocalizedMessage());
                    return false;
                }
                try {
                    st = cn.createStatement();
                    rs = st.executeQuery(String.format("select %s from %s", columns.toString(), tableArray.get(i)));
                    while (rs.next()) {
                        writeLine(String.format("<Row Table=\"%s\">", tableArray.get(i)));
                        writeLine("<Fields>");
                        for (int j = 0; j < fieldArray.size(); j++) {
                            StringBuilder field = new StringBuilder();
                            field.append(String.format("<Field Name=\"%s\" Type=\"%s\">",
                                    fieldArray.get(j), typeArray.get(j)));
                            if (typeArray.get(j).startsWith("int")) {
                                int intValue = rs.getInt(j + 1);
                                if (rs.wasNull())
                                    continue;
                                field.append(String.format("%d", intValue));
                            }
                            else if (typeArray.get(j).startsWith("bool")) {
                                boolean booleanValue = rs.getBoolean(j + 1);
                                if (rs.wasNull())
                                    continue;
                                field.append(booleanValue ? "true" : "false");
                            }
                            else if (typeArray.get(j).startsWith("timestamp")) {
                                Timestamp timestampValue = rs.getTimestamp(j + 1);
                                if (rs.wasNull())
                                    continue;
                                field.append(sdf.format(timestampValue));
                            }
                            else if (typeArray.get(j).startsWith("time")) {
                                Time timeValue = rs.getTime(j + 1);
                                if (rs.wasNull())
                                    continue;
                                field.append(sdf.format(timeValue));
                            }
                            else if (typeArray.get(j).startsWith("numeric")) {
                                BigDecimal numericValue = rs.getBigDecimal(j + 1);
                                if (rs.wasNull())
                                    continue;
                                field.append(convertDecimalIntoBackupExpression(numericValue));
                            }
                            else {
                                String stringValue = rs.getString(j + 1);
                                if (rs.wasNull())
                                    continue;
                                field.append(String.format("<![CDATA[%s]]>", stringValue));
                            }
                            field.append("</Field>\r\n");
                            writeLine(field.toString());
                        }
                        writeLine("</Fields>");
                        writeLine("</Row>");
                    }
                    rs.close();
                    st.close();
                } catch (SQLException ex) {
                    showUIMessage(ex.getLocalizedMessage());
                    return false;
                }
            }
            writeLine("</Data>\r\n");
            writeLine("</Backup>\r\n");
            return true;
        }
        
        /**
         * Convert a decimal value into a format capable of being backed up on file
         * @param _decimal
         * @return 
         */
        private String convertDecimalIntoBackupExpression(BigDecimal _decimal) {
            StringBuilder valor = new StringBuilder();
            // A value between -1 and 0 keeps its sign as "-0"
            valor.append(_decimal.signum() < 0 && _decimal.toBigInteger().signum() == 0 ? "-0" : _decimal.toBigInteger().toString());
            valor.append("|");
            BigDecimal dec = _decimal.remainder(BigDecimal.ONE).movePointRight(1).abs();
            int digits = 1;
            // Shift the decimal point until no fractional part is left
            while (dec.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) > 0) {
                dec = dec.movePointRight(1);
                digits++;
            }
            String decDigits = dec.toBigInteger().toString();
            // Keep leading zeroes so the restore divides by the right power of ten
            while (decDigits.length() < digits)
                decDigits = "0" + decDigits;
            valor.append(decDigits);
            return valor.toString();
        }
    }
    
    /**
     * Desired methods for all objects implementing this interface
     */
    public interface SavedListener {
        void ConnectionStringSaved();
    }
}
