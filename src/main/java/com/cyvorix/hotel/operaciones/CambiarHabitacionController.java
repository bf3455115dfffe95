/*
 * Moves an active stay to another room. The constructor loads the FXML, then reads the stay's
 * current room and dates; these fill the labels and also set the search range of a
 * room-alternatives panel on the right. Picking a room in that panel calls loadInfoHabitacion,
 * which records the candidate room and its type and enables saving only when the room differs from
 * the current one. Saving calls sp_cambiarhabitacion inside a transaction, notifies the optional
 * update listener and returns to the previous screen.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.Habitacion;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.reservaciones.AlternativasController;

import java.util.Date;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class CambiarHabitacionController extends AnchorPane {
    private final int codEstadia;
    /**
     * Room the stay occupies now. It is sent as the old room and is the baseline that keeps the
     * save button disabled.
     */
    private int codHabitacionActual;
    private int codHabitacion;
    /**
     * Type of the chosen room; it stays 0 until loadInfoHabitacion succeeds at least once.
     */
    private int codTipo;
    @FXML Label fechasLabel;
    @FXML Label habitacionLabel;
    @FXML ImageView habitacionImage;
    @FXML AnchorPane rightPanelContainer;
    @FXML TextField obsField;
    @FXML Button saveButton;
    private Date fechaEntrada;
    private Date fechaSalida;
    
    private AlternativasController alternativasPanel = null;
    
    public CambiarHabitacionController(int _codEstadia){
        codEstadia = _codEstadia;
        // initializeUI runs only when the FXML loaded, since it uses the injected labels and
        // containers.
        if(Util.loadFXML(this, "CambiarHabitacion.fxml"))
        {
            initializeUI();
        }
    }
    
    private void initializeUI(){
        // Must run before the panel is set up because it fills fechaEntrada and fechaSalida, which
        // the panel receives as its range; if the stay lookup fails, both stay null.
        loadInfoEstadia();
        
        // Panel derecho de alternativas de habitaciones
        alternativasPanel = new AlternativasController();
        alternativasPanel.setHabitacionSelectedListener(new AlternativasController.HabitacionSelectedListener() {
            @Override
            public void HabitacionSelected(int _codHabitacion) {
                loadInfoHabitacion(_codHabitacion);
            }
        });
        alternativasPanel.isEntradaSearch = true;
        alternativasPanel.from = fechaEntrada;
        alternativasPanel.to = fechaSalida;
        rightPanelContainer.getChildren().add(alternativasPanel);
        AnchorPane.setBottomAnchor(alternativasPanel, 0d);
        AnchorPane.setTopAnchor(alternativasPanel, 0d);
        AnchorPane.setLeftAnchor(alternativasPanel, 0d);
        AnchorPane.setRightAnchor(alternativasPanel, 0d);
        rightPanelContainer.setVisible(true);
        // Called last, once the panel is attached and has its dates and listener.
        alternativasPanel.selectFirstIfNeeded();
    }
    
    public void loadInfoHabitacion(int _codHabitacion)
    {
        Habitacion h = new Habitacion();
        // On a failed lookup the previous codHabitacion and codTipo are kept, but the button state
        // is still refreshed below.
        if(data.getHabitacion(_codHabitacion, h))
        {
            codHabitacion = _codHabitacion;
            codTipo = h.codTipo;
            habitacionLabel.setText(h.nombreHabitacion);
            
            Util.loadImageFromImagePath(h.foto, habitacionImage, 64, Util.IMAGE_HABITACION, 64);
        }
        // Choosing the current room again disables saving: with current room 12, choosing 12
        // disables it and choosing 15 enables it.
        saveButton.setDisable(codHabitacion == codHabitacionActual);
    }
    
    private void loadInfoEstadia()
    {
        Estadia.Habitacion eh = new Estadia.Habitacion();
        if(data.getEstadiaHabitacionActiva(codEstadia, eh))
        {
            fechaEntrada = eh.fechaEntrada;
            fechaSalida = eh.fechaSalidaEstimada;
            fechasLabel.setText(String.format("%s - %s", Util.getSTDateTime(eh.fechaEntrada), Util.getSTDateTime(eh.fechaSalidaEstimada)));
            habitacionLabel.setText(eh.nombreHabitacion);
            codHabitacionActual = eh.codHabitacion;
            codHabitacion = eh.codHabitacion;
            
            Util.loadImageFromImagePath(eh.foto, habitacionImage, 64, Util.IMAGE_HABITACION, 64);
        }
    }
    
    @FXML
    private void saveButtonClicked()
    {
        Transaction t = new Transaction("sp_cambiarhabitacion");
        t.addInteger("_codestadia", codEstadia, false);
        t.addInteger("_codhabitacionanterior", codHabitacionActual, false);
        t.addInteger("_codtipo", codTipo, false);
        t.addInteger("_codhabitacionnueva", codHabitacion, false);
        t.addVarchar("_obs", obsField.getText());
        t.addVarchar("_login", data.currentUser);
        
        data.beginTransaction();
        // On failure the transaction is rolled back and the function's error is shown; the screen
        // stays open so the user can try again.
        if(!data.executeFunction(t))
        {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
        } else {
            data.commitTransaction();
            Util.showFooterMessage("msg_operacion_ok", 1, true);
            // The listener receives the stay code before navigation back, so the caller can
            // refresh its data.
            if(updateListener != null)
            {
                updateListener.updateComplete(codEstadia);
            }
            Util.historyGoBack();
        }
    }
    
    private EslyHotel.UpdateCompleteListener updateListener = null;
    public void setUpdateCompleteListener(EslyHotel.UpdateCompleteListener _listener)
    {
        updateListener = _listener;
    }
}
