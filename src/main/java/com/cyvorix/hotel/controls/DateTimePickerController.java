/*
 * Combines an embedded CalendarioBoxController with hour and minute lists into one date-time
 * picker. Changing the day, the hour or the minute calls returnDate, which reports the combined
 * value to this control's own listener. The hour and minute lists override the calendar's time
 * only when they hold a selection.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.ListItem;

import java.util.Calendar;
import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class DateTimePickerController extends AnchorPane{
    
    @FXML
    CalendarioBoxController calendario;
    @FXML
    ListView<ListItem> hourList;
    @FXML
    ListView<ListItem> minuteList; 
    /**
     * This is a private Calendar, separate from Util.calendar, so building the result does not
     * disturb the calendar control's shared instance.
     */
    private Calendar calendar = Calendar.getInstance();
    public int tag = 0;
    private EslyHotel.DateSelectionListener dateListener;
    
    public DateTimePickerController(){
        if(Util.loadFXML(this, "DateTimePicker.fxml")){
            initializeUI();
        }
    }
    
    private void initializeUI(){
        
        loadHoras();
        loadMinutos();

        this.hourList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue)->returnDate());
        this.minuteList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue)->returnDate());
        // The embedded calendar only signals the change; returnDate reads the date back through
        // getCurrentDate instead of using _date.
        this.calendario.setDateListener(_date->{
            returnDate();
        });
    }
    
    /**
     * Starts from the calendar's currentDate, so seconds and milliseconds come from that date.
     * Picking 3pm and 05 on a chosen day reports that day at 15:05. Nothing happens while no
     * listener is set.
     */
    private void returnDate(){
        if(this.dateListener != null){
            calendar.setTime(calendario.getCurrentDate());
            
            ListItem hora = hourList.getSelectionModel().getSelectedItem();
            
            if(hora != null){
                calendar.set(Calendar.HOUR_OF_DAY, hora.codigo);
            }
            
            ListItem minute = minuteList.getSelectionModel().getSelectedItem();
            
            if(minute != null){
                calendar.set(Calendar.MINUTE, minute.codigo);
            }                
            
            this.dateListener.dateSelected(calendar.getTime());

        }
    }
    
    public void setDateListener(EslyHotel.DateSelectionListener _listener){
        this.dateListener = _listener;
    }
    

    /**
     * Codes 0 to 23 get 12-hour labels: 0 shows 12am, 1 to 11 are am, 12 shows 12pm, and 13 to 23
     * drop 12, so 15 shows 3pm.
     */
    private void loadHoras(){     
        
        ObservableList<ListItem> horas = FXCollections.observableArrayList();
        
        for(int i=0;i< 24;++i){
            if(i == 0){
                horas.add(new ListItem(i, "12am"));
            }
            else{
                if(i < 12){
                    horas.add(new ListItem(i, String.format("%dam", i)));
                }
                else{
                    if(i == 12){
                        horas.add(new ListItem(i, String.format("%dpm", i)));
                    }
                    else{
                        horas.add(new ListItem(i, String.format("%dpm", i-12)));
                    }
                }
            }
        }
        
        hourList.setItems(horas);
    }
    
    private void loadMinutos(){
        
        ObservableList<ListItem> minutos = FXCollections.observableArrayList();
        
        // Twelve entries in steps of five, 00 to 55, each code padded to two digits.
        for(int i=0;i < 60;i+=5){            
            minutos.add(new ListItem(i, String.format("%02d", i)));
        }
        
        minuteList.setItems(minutos);
    }
    
    public void loadCalendarioReservaciones(){
        this.calendario.loadCalendarioReservaciones();
    }
    
    public void setSelectedDate(Date _date){
        // The embedded calendar is set without firing, but the list selections below do trigger
        // returnDate. The listener can therefore be called several times while this method runs.
        this.calendario.setSelectedDate(_date);
        
        calendar.setTime(_date);
        
        
        this.hourList.getSelectionModel().clearSelection();
        this.minuteList.getSelectionModel().clearSelection();
        
        ListItem item = new ListItem(calendar.get(Calendar.HOUR_OF_DAY), "");
        this.hourList.getSelectionModel().select(item);
        this.hourList.scrollTo(item);
        
        // If no entry equals a minute that is not a step of five, such as 7, no minute stays
        // selected and returnDate keeps the minute already in the date.
        item = new ListItem(calendar.get(Calendar.MINUTE), "");
        this.minuteList.getSelectionModel().select(item);
        this.minuteList.scrollTo(item);
        
    }
}
