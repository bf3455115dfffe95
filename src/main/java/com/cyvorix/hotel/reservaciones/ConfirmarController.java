/*
 * Lists the reservations in status 1 from data.getReservacionesByStatus. Selecting one loads it
 * into the info box, shows the right panel and records its code. Saving calls the stored procedure
 * sp_confirmarreservacion or sp_anularreservacion for that code with the current user, then hides
 * the panel and reloads the list. Both radio buttons share one ToggleGroup, and each newly shown
 * reservation defaults to confirm.
 */
package com.cyvorix.hotel.reservaciones;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.InfoReservacionBoxController;
import com.cyvorix.hotel.controls.ReservacionListCell;
import com.cyvorix.hotel.db.Reservacion;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;

public class ConfirmarController extends AnchorPane
{
    @FXML Label countLabel;
    @FXML ListView<Reservacion> lista;

    @FXML AnchorPane rightPanelContainer;
    @FXML TextField obsField;

    @FXML InfoReservacionBoxController infoReservacionBox;

    private ObservableList<Reservacion> reservaciones = FXCollections.observableArrayList();
    
    @FXML RadioButton anularField;
    @FXML RadioButton confirmarField;
    private ToggleGroup option;
    
    /**
     * Code of the reservation shown in the right panel. It is 0 until one is selected, and
     * saveButtonClicked sends whatever value it holds.
     */
    private int codReservacionSelected = 0;
    
    public ConfirmarController()
    {
        if (Util.loadFXML(this, "Confirmar.fxml"))
            initializeUI();
    }
    
    private void initializeUI()
    {
        // The box width is set before any reservation is loaded into it.
        infoReservacionBox.paneWidth = 390.0;
        
        lista.setCellFactory((list) ->
        {
            return new ReservacionListCell();
        });
        
        lista.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends Reservacion> ov, Reservacion oldValue, Reservacion _new) ->
        {
            // Null arrives when loadReservaciones clears the list. Ignoring it keeps the panel
            // from loading a reservation that is not there.
            if (_new == null)
                return;
            
            loadInfoReservacion(_new.codReservacion);
        });

        // The list is bound once to the shared reservaciones collection; loadReservaciones only
        // clears and refills it.
        lista.setItems(reservaciones);        
        loadReservaciones();
        
        option = new ToggleGroup();
        anularField.setToggleGroup(option);
        confirmarField.setToggleGroup(option);
    }
    
    @FXML private void saveButtonClicked()
    {
        Transaction t = new Transaction("");
        
        // Any state other than confirm being checked takes the cancel path, including when neither
        // button is checked. That path also sends the text of obsField as the cancellation note.
        if (confirmarField.isSelected())
        {
            t.prepareFunction("sp_confirmarreservacion");
            t.addInteger("_codReservacion", codReservacionSelected, false);
            t.addVarchar("_login", data.currentUser);
        }
        else
        {
            t.prepareFunction("sp_anularreservacion");
            t.addInteger("_codReservacion", codReservacionSelected, false);
            t.addVarchar("_obsAnulacion", obsField.getText());
            t.addVarchar("_login", data.currentUser);
        }
        // On failure the transaction's lastError is shown, and the panel stays open on the same
        // reservation so the user can try again.
        if (!data.executeFunction(t))
        {
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        
        // On success the panel closes, and the list is queried again for status 1 so it reflects
        // what the procedure changed.
        Util.showFooterMessage("msg_operacion_ok", 1, true);
        hideRightPanel();
        loadReservaciones();
    }
    
    private void loadReservaciones()
    {
        reservaciones.clear();        
        data.getReservacionesByStatus(1, reservaciones);
        
        Util.setCountLabel(countLabel, reservaciones.size());
    }
    
    private void loadInfoReservacion(int _codReservacion)
    {
        infoReservacionBox.loadReservacion(_codReservacion);

        // Resets the choice to confirm for each reservation shown, so a cancel choice from the
        // previous one does not carry over.
        anularField.setSelected(false);
        confirmarField.setSelected(true);
        
        rightPanelContainer.setVisible(true);   
        codReservacionSelected = _codReservacion;
    }
    
    private void hideRightPanel()
    {
        rightPanelContainer.setVisible(false);
    }
}
