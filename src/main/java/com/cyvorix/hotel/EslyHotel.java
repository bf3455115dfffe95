package com.cyvorix.hotel;

import com.cyvorix.hotel.db.data;

import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;

/**
 * Application Main
 */
public class EslyHotel extends Application {

    public MainSceneController mainSceneController;
    
    public static MainSceneController wrapper;
    public static Stage mainAppStage;
    public static Robot robot=null;
        
    @Override
    public void start(Stage _mainStage) throws Exception {
        //estableciendo el separador decimal por region
        initDecimalSeparator();
        
        mainSceneController=new MainSceneController();
        
        // Instantiate the resource bundle
        ResourceBundle bundle = ResourceBundle.getBundle("com.cyvorix.hotel.resources.lang");
        Util.setResourceBundle(bundle);
        
        FXMLLoader fxml=new FXMLLoader(getClass().getResource("MainScene.fxml"), bundle);
        // The controller is supplied in code, so the FXML file must not also declare
        // fx:controller, or the load fails.
        fxml.setController(mainSceneController);
        
        // Static handle used by showFooterMessage; it stays null until start reaches this line, so
        // footer messages sent earlier fail.
        wrapper=this.mainSceneController;
        mainAppStage=_mainStage;
        
        Scene mainScene=new Scene(fxml.<Parent>load());
        mainScene.getStylesheets().add("/com/cyvorix/hotel/resources/styles.css");
        _mainStage.getIcons().add(new Image(getClass().getResourceAsStream("/com/cyvorix/hotel/resources/eslyhotel64x64.jpg")));
        
        _mainStage.setWidth(1000);
        _mainStage.setHeight(600);
        
        _mainStage.setTitle("E.S.L.Y.Hotel");
        _mainStage.setScene(mainScene);
        _mainStage.show();
        
        //Creando el robot sobre la escena principal
        robot = new Robot();
        
        // The PostgreSQL driver is loaded only after the window is shown, so a missing driver
        // makes start throw with the stage already visible.
        Class.forName("org.postgresql.Driver").newInstance();
    }
    
    @Override
    public void stop() {
        //cerrando la base de datos
        data.closeDatabase();
        
    }
    
    /**
     * Launches the JavaFX application.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }
        
    /**
     * mostrando un mensaje en el pie de pagina de la aplicacion
     * @param _message el mensaje a mostrar
     * @param _type el tipo de mensaje a mostrar
     * @param _isResourceKey indicador de si es un resource key; de ser así se obtiene el mensaje desde la key, de otro modo el mensaje es tomado tal cual se ingresó
     * @param _delay el retardo del mensaje
     */
    public static void showFooterMessage(String _message, int _type, boolean _isResourceKey, int _delay) {
        if (_isResourceKey) {
            // Here _message is treated as a key into wrapper.res and the looked-up text is shown
            // instead of the key.
            wrapper.showFooterMessage(wrapper.res.getString(_message), _type, _delay);
        }else{
            wrapper.showFooterMessage(_message, _type, _delay);
        }
    }

    public interface DateSelectionListener {
        public void dateSelected(Date _selectedDate);
    }
    
    public interface ClickListener {
        public void Clicked();
    }
    
    public interface StringSelectionListener {
        public void selected(String _selected);
    }
    
    public interface UpdateCompleteListener {
        public void updateComplete(int _status);
    }
    
    /**
     * Establece el separador decimal por region
     */
    private void initDecimalSeparator(){
        // Reads the separator from the default locale once at startup, e.g. ',' for many European
        // locales and '.' for en-US; later locale changes are not picked up.
        DecimalFormatSymbols s = DecimalFormatSymbols.getInstance();
        Util.decimalSeparator=s.getDecimalSeparator();
    }
    
}
