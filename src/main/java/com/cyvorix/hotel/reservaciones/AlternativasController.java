/*
 * Shows room types from tiposhabitacion and, when one is picked, fills a second list with the
 * rooms that data.getAlternativas returns for the from/to range and the isEntradaSearch flag.
 * Callers set from, to and isEntradaSearch before a type is selected, because showHabitaciones
 * reads them at that moment. Picking a room passes its codHabitacion to the listener set through
 * setHabitacionSelectedListener, if one is set.
 */
package com.cyvorix.hotel.reservaciones;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.HabitacionListCell;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.Habitacion;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.data;

import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class AlternativasController extends AnchorPane
{

    @FXML ListView<ListItem> tiposList;
    @FXML ListView<Habitacion> habitacionesList;
    
    /**
     * These range bounds go to data.getAlternativas as they are. They are read only when a type is
     * chosen, so changing them later does not refresh a list already on screen.
     */
    public Date from;
    public Date to;
    public boolean isEntradaSearch = false;

    private HabitacionSelectedListener habitacionListener = null;
    
    public AlternativasController()
    {
        // initializeUI runs only when the FXML loaded, because it uses the injected lists right
        // away.
        if (Util.loadFXML(this, "Alternativas.fxml"))
            initializeUI();
    }
    
    private void initializeUI()
    {
        ListViewHelper<ListItem> lvwTipos = new ListViewHelper<>(tiposList);        
        lvwTipos.setSelectionListener((_itemData) ->
        {
            showHabitaciones(_itemData.codigo);
        });

        habitacionesList.setCellFactory((list) ->
        {
            return new HabitacionListCell();
        });        

        ListViewHelper<Habitacion> lvwHabs = new ListViewHelper<>(habitacionesList);        
        lvwHabs.setSelectionListener((_itemData) ->
        {
            if (habitacionListener != null)
                habitacionListener.HabitacionSelected(_itemData.codHabitacion);
        });
        
        loadTipos();
    }
    
    private void loadTipos()
    {
        ObservableList<ListItem> items = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codtipo, nombretipo from tiposhabitacion order by nombretipo", items);
        tiposList.setItems(items);
    }
    
    /**
     * Selecting the first type lets the type selection listener load its rooms. Nothing happens
     * when a type is already selected or the type list is empty.
     */
    public void selectFirstIfNeeded()
    {
        if (tiposList.getSelectionModel().getSelectedItem() == null)
            tiposList.getSelectionModel().selectFirst();
    }
    
    private void showHabitaciones(int _codTipo)
    {
        // The type code comes from the current selection. With no selection the method returns and
        // leaves the room list as it is.
        ListItem item = tiposList.getSelectionModel().getSelectedItem();
        if (item == null)
            return;

        habitacionesList.getSelectionModel().clearSelection();        
        ObservableList<Habitacion> habitaciones = FXCollections.observableArrayList();
        
        data.getAlternativas(from, to, item.codigo, this.isEntradaSearch, habitaciones);
        
        habitacionesList.setItems(habitaciones);
    }
    
    /**
     * Callback that receives the code of the room the user picked.
     */
    public interface HabitacionSelectedListener
    {
        void HabitacionSelected(int codHabitacion);
    }
    public void setHabitacionSelectedListener(HabitacionSelectedListener _listener)
    {
        habitacionListener = _listener;
    }
}
