/*
 * A list-item view for one room: setHabitacion copies the room code, name, status text and status
 * colour style into this view and loads the room photo into fotoImage through
 * Util.loadImageFromImagePath.
 */
package com.cyvorix.hotel.reservaciones;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Habitacion;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class HabitacionListItemController extends AnchorPane
{
    @FXML Label descripcionLabel;   
    @FXML Label statusLabel;

    @FXML ImageView fotoImage;
    
    /**
     * Set by setHabitacion, so callers can read which room this view shows.
     */
    public int codHabitacion;
    
    public HabitacionListItemController()
    {
        Util.loadFXML(this, "HabitacionListItem.fxml");
    }
    
    public void setHabitacion(Habitacion _h)
    {
        codHabitacion = _h.codHabitacion;
        descripcionLabel.setText(_h.nombreHabitacion);
        statusLabel.setText(_h.getNombreStatus());        
        statusLabel.setStyle( _h.getStatusStyleColor());
        
        // cargar thumbnail
        Util.loadImageFromImagePath(_h.foto, fotoImage, 48, Util.IMAGE_HABITACION, 48);
    }
}
