/*
 * An availability panel: two calendar boxes pick a start day and an end day, two lists filter by
 * room type and by location, and any change reruns data.getDisponibilidad to fill the room list.
 * Both days are combined with the check-in clock time from data.horaEntrada before querying.
 * Selecting a room opens an UpdateReservacionController prefilled with that room and the same two
 * timestamps; once it saves, history goes back and availability is reloaded. The shared
 * Util.calendar is overwritten by each of these steps, so a value read from it is only valid until
 * the next set.
 */
package com.cyvorix.hotel.reservaciones;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.CalendarioBoxController;
import com.cyvorix.hotel.controls.HabitacionListCell;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.Habitacion;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.data;

import java.util.Calendar;
import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class DisponibilidadController extends AnchorPane
{
    @FXML CalendarioBoxController desdeField;
    @FXML CalendarioBoxController hastaField;
    @FXML ListView<ListItem> tiposList;
    @FXML ListView<ListItem> ubicacionesList;
    @FXML ListView<Habitacion> habitacionesList;
    
    /**
     * Holds data.horaEntrada only so its hour and minute can be read. It belongs to this instance,
     * so reading that time does not disturb Util.calendar.
     */
    private final Calendar timeCal = Calendar.getInstance();    
    
    public DisponibilidadController()
    {
        if (Util.loadFXML(this, "Disponibilidad.fxml"))
            initializeUI();
    }
    
    private void initializeUI()
    {
        // The start defaults to today.
        desdeField.setSelectedDate(new Date());
        desdeField.loadCalendarioReservaciones();
        desdeField.setDateListener((_date) ->
        {
            loadDisponibilidad();
        });
        
        // The end defaults to tomorrow. add on DAY_OF_MONTH rolls over the month and the year, so
        // a start of 31 January gives an end of 1 February.
        Util.calendar.setTime(new Date());
        Util.calendar.add(Calendar.DAY_OF_MONTH, 1);
        
        hastaField.setSelectedDate(Util.calendar.getTime());
        hastaField.setDateListener((_date) ->
        {
            loadDisponibilidad();
        });
        
        // Type and location changes each rerun the query. loadDisponibilidad returns early until
        // both lists have a selection.
        tiposList.getSelectionModel().selectedItemProperty().addListener((ov, oldValue, newValue) ->
        {
            loadDisponibilidad();
        });
        
        ubicacionesList.getSelectionModel().selectedItemProperty().addListener((ov, oldValue, newValue) ->
        {
            loadDisponibilidad();
        });
        
        habitacionesList.setCellFactory((list) ->
        {
            return new HabitacionListCell();
        });
        
        ListViewHelper<Habitacion> lvwHabitaciones = new ListViewHelper<>(habitacionesList);        
        lvwHabitaciones.setSelectionListener((_itemData) ->
        {
            loadReservacionWithHabitacion(_itemData.codHabitacion);
        });
        
        // Types are loaded before locations. Selecting the first type triggers a query that stops
        // at the missing location, and the first full query runs when the first location is
        // selected.
        loadAllTipos();
        loadAllUbicaciones();
    }
    
    private void loadReservacionWithHabitacion(int _codHabitacion)
    {
        // The editor is created with code 0 and shown first. The room and the dates are pushed
        // into it afterwards.
        UpdateReservacionController update = new UpdateReservacionController(0);
        update.setUpdateListener((_id) ->
        {
            // After a save, going back returns to this panel, and the query runs again with the
            // same dates and filters.
            Util.historyGoBack();            
            loadDisponibilidad();            
        });
        
        EslyHotel.wrapper.loadSubController(update, new ControlUserData(300, Util.getLangString("mnu_reservaciones"), 301, Util.getLangString("mnu_nueva"), 1));

        
        // Each timestamp takes the calendar day and sets the check-in hour and minute with zero
        // seconds. For example, a start day of the 10th and a horaEntrada of 14:30 give the 10th
        // at 14:30:00.
        Util.calendar.setTime(desdeField.getCurrentDate());
        timeCal.setTime(data.horaEntrada);
        Util.calendar.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        Util.calendar.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        Util.calendar.set(Calendar.SECOND, 0);
        Date desde = Util.calendar.getTime();

        // The end day also gets the check-in time, so today to tomorrow spans exactly 24 hours.
        Util.calendar.setTime(hastaField.getCurrentDate());
        timeCal.setTime(data.horaEntrada);
        Util.calendar.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        Util.calendar.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        Util.calendar.set(Calendar.SECOND, 0);
        Date hasta = Util.calendar.getTime();
        
        update.loadInfoHabitacion(_codHabitacion);
        update.loadReservacionDates(desde, hasta);
    }
    
    private void loadDisponibilidad()
    {
        // Either calendar may have no date yet. The query waits until both are set.
        if (desdeField.getCurrentDate() == null || hastaField.getCurrentDate() == null)
            return;
        
        Util.calendar.setTime(desdeField.getCurrentDate());
        timeCal.setTime(data.horaEntrada);
        Util.calendar.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        Util.calendar.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        Util.calendar.set(Calendar.SECOND, 0);
        Date desde = Util.calendar.getTime();

        Util.calendar.setTime(hastaField.getCurrentDate());
        timeCal.setTime(data.horaEntrada);
        Util.calendar.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        Util.calendar.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        Util.calendar.set(Calendar.SECOND, 0);
        Date hasta = Util.calendar.getTime();        
        
        ListItem tipo = tiposList.getSelectionModel().getSelectedItem();
        ListItem ubicacion = ubicacionesList.getSelectionModel().getSelectedItem();
        // Choosing the leading "all" entry in either list passes code 0 for that filter.
        if (tipo == null || ubicacion == null)
            return;
        
        ObservableList<Habitacion> habitaciones = FXCollections.observableArrayList();
        // A new list is bound on each run, which replaces the previous results and their
        // selection.
        data.getDisponibilidad(desde, hasta, tipo.codigo, ubicacion.codigo, habitaciones);
        habitacionesList.setItems(habitaciones);
    }
    
    private void loadAllTipos()
    {
        ObservableList<ListItem> array = FXCollections.observableArrayList();
        // The localized "all" entry with code 0 goes first, and the query rows are appended after
        // it in the same list.
        array.add(new ListItem(0, Util.getLangString("lbl_todos")));

        data.getIntStringFieldList("select codtipo, nombretipo from tiposhabitacion order by nombretipo", array);
        tiposList.setItems(array);
        // Selecting the first item fires the selection listener, which calls loadDisponibilidad.
        tiposList.getSelectionModel().selectFirst();
    }
    
    private void loadAllUbicaciones()
    {
        ObservableList<ListItem> array = FXCollections.observableArrayList();
        // Same layout as the type list: the code 0 "all" entry first, then the locations sorted by
        // name.
        array.add(new ListItem(0, Util.getLangString("lbl_todas")));

        data.getIntStringFieldList("select codubicacion, nombreubicacion from ubicaciones order by nombreubicacion", array);
        ubicacionesList.setItems(array);
        ubicacionesList.getSelectionModel().selectFirst();
    }
}
