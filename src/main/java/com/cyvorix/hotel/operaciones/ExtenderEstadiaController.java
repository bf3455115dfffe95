/*
 * Extends an open stay's estimated departure and charges for the added nights. The constructor
 * loads the FXML and then reads the stay, its active room segment and its guest count into fields.
 * The save handler combines those fields with the date picked in the calendar, prices the added
 * nights and sends everything to sp_extenderestadia inside one database transaction. After a
 * commit, the registered listener receives the stay code and the view navigates back.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.CalendarioBoxController;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class ExtenderEstadiaController extends AnchorPane {

    private int codEstadia;
    private int codHabitacion;
    private int huespedes;
    private int tipoTarifa;    
    private BigDecimal precio; // Precio por noche segun la tarifa de la estadia
    /**
     * Current estimated departure of the active room. The new departure must fall after it, and
     * the charged nights are counted from it.
     */
    private Date fechaSalida;

    @FXML CalendarioBoxController calendario;
    @FXML Label fechasLabel;
    @FXML Label habitacionLabel;
    @FXML ImageView habitacionImage;
    @FXML CheckBox ventaField;
            
    public ExtenderEstadiaController(int _codEstadia) {
        
        codEstadia = _codEstadia;
        
        if( Util.loadFXML(this,"ExtenderEstadia.fxml") )
            initializeUI();
        
    }

    private void initializeUI() {
        
        loadInfoEstadia();
    }
    
    /**
     * Fills the fields that the save handler depends on. Room, departure and calendar are set only
     * when an active room segment is found. Rate type, price and guest count are set whenever the
     * stay itself is found.
     */
    private void loadInfoEstadia() {
        
        Estadia e = new Estadia();
        
        if( data.getEstadia(codEstadia,e) ) { 
                        
            Estadia.Habitacion eh = new Estadia.Habitacion();
            
            if( data.getEstadiaHabitacionActiva(codEstadia,eh) ) {
                
                fechaSalida = eh.fechaSalidaEstimada;
                codHabitacion = eh.codHabitacion;
                                
                // Preselects the day after the current departure, so a departure on the 10th shows
                // the 11th. Adding 1 to DAY_OF_WEEK advances the date by one day.
                Util.calendar.setTime(fechaSalida);
                Util.calendar.add(Calendar.DAY_OF_WEEK,1);
                calendario.setSelectedDate( Util.calendar.getTime() );
                
                fechasLabel.setText( String.format("%s - %s", Util.getSTDateTime(eh.fechaEntrada), Util.getSTDateTime(eh.fechaSalidaEstimada) ) );                
                habitacionLabel.setText(eh.nombreHabitacion);

                Util.loadImageFromImagePath(eh.foto, habitacionImage, 64, Util.IMAGE_HABITACION, 64);                
            }
            
            tipoTarifa = e.tipoTarifa;
            precio = e.precio;
            
            // The guest count only matters for rates other than type 1, where the nightly price is
            // multiplied by it.
            huespedes = data.getIntField(String.format("select count(*) from estadias_huespedes where codestadia=%d",codEstadia));
        }               
    }
    
    @FXML
    private void saveButtonClicked() {
        
        // The charge is recorded under data.codProductoExtension, so a value of -1 stops the save
        // with a message before anything is computed.
        if( data.codProductoExtension==-1 ) { 
            Util.showFooterMessage("msg_producto_extension_requerido",2,true);
            return;
        }
        
        // Keeps the picked date but takes hour and minute from data.horaSalida, with seconds set
        // to zero. For example, the 12th picked with horaSalida 12:00 gives the 12th at 12:00:00.
        Date fechaSalidaEstimada = calendario.getCurrentDate();
        Util.calendar.setTime(fechaSalidaEstimada);
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTime(data.horaSalida);
        Util.calendar.set(Calendar.HOUR_OF_DAY,timeCal.get(Calendar.HOUR_OF_DAY) );                
        Util.calendar.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        Util.calendar.set(Calendar.SECOND,0);        
        fechaSalidaEstimada = Util.calendar.getTime();
        
        // A new departure on or before the current one adds no night, so nothing is saved.
        if( !fechaSalidaEstimada.after(fechaSalida) ) { 
            Util.showFooterMessage("msg_fecha_final_mayor_fecha_inicial",2,true);
            return; 
        }
        // If the interval yields no whole night, such as a later hour on the same day, one night
        // is still charged, since the new date is already known to be later.
        int dias = Util.getNochesFromInterval(fechaSalida,fechaSalidaEstimada);
        
        if( dias<=0 )
            dias = 1;        
        
        // Type 1 charges per night and other types charge per night and guest. With price 50, 3
        // nights and 2 guests, that gives 150 or 300.
        BigDecimal montoExtension = BigDecimal.ZERO;
        if( tipoTarifa == 1 )
            montoExtension = precio.multiply(new BigDecimal(dias));
        else
            montoExtension = precio.multiply( new BigDecimal(dias) ).multiply(new BigDecimal(huespedes));
        
        Transaction t = new Transaction("sp_extenderestadia");
        t.addInteger("_codestadia",codEstadia,false);
        t.addInteger("_codproducto",data.codProductoExtension,false);
        t.addInteger("_codhabitacion",codHabitacion,false);
        t.addTimestamp("_fechadesde",fechaSalida);
        t.addTimestamp("_fechasalidaestimada",fechaSalidaEstimada);
        t.addNumeric("_monto",montoExtension);
        t.addBoolean("_registrarventa",ventaField.isSelected());
        t.addVarchar("_login",data.currentUser);
        
        // Begin, execute and commit bracket the call. On failure the rollback runs and the
        // function's error is shown, so the listener and navigation happen only after a commit.
        data.beginTransaction();
        
        if( !data.executeFunction(t) ) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError,3,false);
            return;
        }
        data.commitTransaction();
        
        Util.showFooterMessage("msg_operacion_ok",1,true);
        
        if( updateListener!=null )
            updateListener.updateComplete(codEstadia);
        
        Util.historyGoBack();                    
    }
    
    private EslyHotel.UpdateCompleteListener updateListener=null;
    
    public void setUpdateCompleteListener(EslyHotel.UpdateCompleteListener listener) {
        updateListener = listener;
    }
}
