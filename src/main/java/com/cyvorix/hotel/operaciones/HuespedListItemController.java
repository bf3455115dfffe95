/*
 * Renders one guest row of a stay: name, email, city, country and, when the guest has a positive
 * rating for that stay, the score and observation. The row keeps only the guest's documento and
 * hands it to the registered listener when the info button is pressed.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Huesped;
import com.cyvorix.hotel.db.data;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class HuespedListItemController extends GridPane {
    
    @FXML Label nombreLabel;
    @FXML Label detailsLabel;
    @FXML Label ciudadLabel;
    @FXML Label paisLabel;        
    @FXML HBox scoreBox;
    @FXML Label scoreLabel;
    @FXML Label obsLabel;
    
    private String documento;
    
    private EslyHotel.StringSelectionListener listener;
    
    public HuespedListItemController() {
        Util.loadFXML(this,"HuespedListItem.fxml");
    }

    public void loadHuesped(Huesped _h, int _codEstadia) {
        
        documento = _h.documento;
        
        nombreLabel.setText( String.format("%s %s",_h.nombres,_h.apellidos) );
        detailsLabel.setText(_h.email);
        ciudadLabel.setText(_h.ciudad);
        paisLabel.setText(_h.nombrePais);
        
        Huesped.Estadia h = new Huesped.Estadia();        
        // If the rating lookup fails, the score box keeps its FXML visibility. A score of 0 or
        // less hides it.
        if( data.getHuespedRating(documento,_codEstadia, h) ) {
            if( h.score>0 ) {
                scoreBox.setVisible(true);
                scoreLabel.setText( String.valueOf(h.score) );
                obsLabel.setText(h.obs);
            }
            else {
                scoreBox.setVisible(false);
            }
        }
    }
    
    @FXML
    private void infoButtonClicked() {
        
        if( listener != null )
            listener.selected(documento);
    }
    
    public void setHuespedItemListener(EslyHotel.StringSelectionListener _listener) {
        listener = _listener;
    }
}
