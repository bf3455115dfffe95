package com.cyvorix.hotel;

import javafx.animation.RotateTransition;
import javafx.animation.TranslateTransition;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

/**
 * Title Bar Component
 */
public class TitleBarController extends AnchorPane {

    @FXML HBox menuContainer;
    
    @FXML ImageView dropdownImage;
    
    @FXML Label menuLabel, subMenuLabel, userLabel, hotelLabel;
    
    @FXML Button menuButton;
    
    private EslyHotel.ClickListener backButtonListener;
    private EslyHotel.ClickListener menuButtonListener;
    private EslyHotel.ClickListener settingsButtonListener;
    private EslyHotel.ClickListener userButtonListener;
    
    //Transicion para mostrar el botón Atras
    private TranslateTransition openTransition;
    //Transicion para ocultar el botón Atras
    private TranslateTransition closeTransition;
    //transicion de girar la imagen en posicion abajo
    private RotateTransition rotateDown;
    //transicion de girar la imagen en posicion arriba
    private RotateTransition rotateUp;
    
    //duration standard
    private final Duration standardDuration=new Duration(120);
    
    //flag para indicar si el boton back es visible o no
    public boolean isBackButtonVisible=false;

    public TitleBarController() {
        // The load result is ignored; if it fails, the @FXML fields stay null and the setters
        // below throw.
        Util.loadFXML(this, "TitleBar.fxml");
    }
    
    /**
     * Establece el Listener para el botón Atras
     * @param _listener el listener a establecer
     */
    public void setBackButtonListener(EslyHotel.ClickListener _listener){
        this.backButtonListener=_listener;
    }
    
    
    /**
     * Establece el listener para el botón Menu
     * @param _listener el listener a establecer
     */
    public void setMenuButtonListener(EslyHotel.ClickListener _listener){
        this.menuButtonListener=_listener;
    }
    
    /**
     * Establece el listener para el botón Settings
     * @param _listener el listener a establecer
     */
    public void setSettingsButtonListener(EslyHotel.ClickListener _listener){
        this.settingsButtonListener=_listener;
    }
    
    /**
     * Establece el listener para el botón User
     * @param _listener el listener a establecer
     */
    public void setUserButtonListener(EslyHotel.ClickListener _listener){
        this.userButtonListener=_listener;
    }

    @FXML
    private void backButtonClicked(ActionEvent e){
        // Each button handler does nothing while its listener is unset.
        if (backButtonListener!=null) backButtonListener.Clicked();
    }
    
    @FXML
    private void menuButtonClicked(ActionEvent e){
        if (menuButtonListener!=null) menuButtonListener.Clicked();
    }
    
    @FXML
    private void settingsButtonClicked(ActionEvent e){
        if (settingsButtonListener!=null) settingsButtonListener.Clicked();
    }
    
    @FXML
    private void userButtonClicked(ActionEvent e){
        if (userButtonListener!=null) userButtonListener.Clicked();
    }
    
    public void showBackButton() {
        if (openTransition==null) {
            // Built on first use and reused. The menu button slides 35 px right to reveal the back
            // button, and hideBackButton slides it back to 0.
            openTransition=new TranslateTransition(standardDuration, menuButton);
            // The start position is fixed, so replaying while already open jumps the button back
            // to 0 before it animates again.
            openTransition.setFromX(0);
            openTransition.setToX(35);
            openTransition.setAutoReverse(false);
        }
        openTransition.play();
        
        // Set immediately, not when the 120 ms animation ends.
        isBackButtonVisible=true;
    }

    public void hideBackButton() {
        if (closeTransition==null) {
            closeTransition=new TranslateTransition(standardDuration, menuButton);
            closeTransition.setFromX(35);
            closeTransition.setToX(0);
            closeTransition.setAutoReverse(false);
        }
        closeTransition.play();
        
        isBackButtonVisible=false;
    }
    
    public void rotateDropDownImageDown() {
        if (rotateDown==null) {
            // Rotates the arrow 0 to 180 degrees. rotateDropDownImageUp reverses it, and each
            // always starts from its fixed angle.
            rotateDown=new RotateTransition(standardDuration, dropdownImage);
            rotateDown.setFromAngle(0);
            rotateDown.setToAngle(180);
            rotateDown.setAutoReverse(false);
        }
        
        rotateDown.play();
        
    }
    
    public void rotateDropDownImageUp() {
        if (rotateUp==null) {
            rotateUp=new RotateTransition(standardDuration, dropdownImage);
            rotateUp.setFromAngle(180);
            rotateUp.setToAngle(0);
            rotateUp.setAutoReverse(false);
        }
        
        rotateUp.play();
        
    }

    public void setHotelName(String _hotel) {
        hotelLabel.setText(_hotel);
    }
    
    public void setUserName(String _username) {
        userLabel.setText(_username);
    }

    public void setMenuText(String _text) {
        menuLabel.setText(_text);
    }

    public void setSubMenuText(String _text) {
        subMenuLabel.setText(_text);
    }
}
