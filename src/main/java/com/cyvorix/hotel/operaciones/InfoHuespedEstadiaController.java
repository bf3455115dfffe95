/*
 * Shows one guest's data and lets staff set that guest's score and observation for one stay. The
 * constructor loads the FXML, fills the guest box and prefills the slider and text field from the
 * stored rating. Saving sends both values to sp_updateestadiahuesped_score and then calls the
 * listener with 0, which the stay screen uses to reload.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.InfoHuespedBoxController;
import com.cyvorix.hotel.db.Huesped;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import javafx.fxml.FXML;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

public class InfoHuespedEstadiaController extends AnchorPane {

    @FXML InfoHuespedBoxController infoHuespedBox;
    @FXML Slider scoreField;
    @FXML TextField obsField;
    
    private final String documento;
    private final int codEstadia;
    private EslyHotel.UpdateCompleteListener listener = null;
    
    public InfoHuespedEstadiaController(String _documento, int _codEstadia) {

        documento = _documento;
        codEstadia = _codEstadia;    
        
        if( Util.loadFXML(this,"InfoHuespedEstadia.fxml") )
            initializeUI();        
    }

    private void initializeUI() {
        
        infoHuespedBox.paneWidth = 350;
        infoHuespedBox.loadHuesped(documento);
        
        Huesped.Estadia h = new Huesped.Estadia();        
        // The slider is set only for a positive score; otherwise it keeps its FXML value. An
        // observation is copied only when it is not null.
        if( data.getHuespedRating(documento,codEstadia, h) ) {
            if( h.score>0 ) {
                scoreField.setValue(h.score);
            }
            if( h.obs!= null )
                obsField.setText(h.obs);
        }
    }
    
    @FXML
    private void saveButtonClicked() {
        
        Transaction t = new Transaction("sp_updateestadiahuesped_score");
        t.addInteger("_codestadia",codEstadia,false);
        t.addVarchar("_documento",documento);
        // The slider value is rounded to the nearest int, so 3.4 becomes 3 and 3.5 or 3.6 becomes
        // 4.
        t.addInteger("_score",(int)Math.round(scoreField.getValue()),false);
        t.addVarchar("_obs",obsField.getText());
        // On failure the error is shown and the listener is not called, so the stay screen is not
        // reloaded.
        if( !data.executeFunction(t) ) {
            Util.showFooterMessage(t.lastError,3,false);
            return; 
        }
        Util.showFooterMessage("msg_operacion_ok",1,true);
        
        if( listener!=null )
            listener.updateComplete(0);
    }
    
    public void setUpdateListener(EslyHotel.UpdateCompleteListener _listener) {
        listener = _listener;
    }
         
}
