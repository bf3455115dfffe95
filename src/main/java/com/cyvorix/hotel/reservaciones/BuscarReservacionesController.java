/*
 * A reservation search panel: Enter or the search button runs data.searchReservaciones on the
 * field text and shows the results with their count. Picking a reservation either opens an
 * InfoReservacionController as a sub-view or, when loadReservacionView is false, hands the
 * reservation code to the listener set through setSelectionListener. Updates made in the opened
 * detail view rerun the same search, so the list reflects them.
 */
package com.cyvorix.hotel.reservaciones;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.ReservacionListCell;
import com.cyvorix.hotel.db.Reservacion;
import com.cyvorix.hotel.db.data;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;

public class BuscarReservacionesController extends AnchorPane
{
    @FXML TextField buscarField;
    @FXML Label countLabel;
    @FXML ListView<Reservacion> lista;

    /**
     * When true, a click opens the detail view. When false, the panel works as a picker and
     * reports the clicked code to clickListener instead.
     */
    public boolean loadReservacionView = true;
    private EslyHotel.UpdateCompleteListener clickListener = null;
    
    public BuscarReservacionesController()
    {
        if (Util.loadFXML(this, "BuscarReservaciones.fxml"))
            initializeUI();
    }
    
    private void initializeUI()
    {
        // The count label starts at zero before any search runs.
        Util.setCountLabel(countLabel, 0);
        
        lista.setCellFactory((list) ->
        {
            return new ReservacionListCell();
        });

        ListViewHelper<Reservacion> lvwReservaciones = new ListViewHelper<>(lista);        
        lvwReservaciones.setSelectionListener((_itemData) ->
        {
            loadInfoReservacion(_itemData.codReservacion);
        });
        
        buscarField.setOnKeyPressed((t) ->
        {
            if (t.getCode() == KeyCode.ENTER)
            {
                realizarBusqueda();
                buscarField.selectAll();
            }
        });
    }
    
    private void loadInfoReservacion(int _codReservacion)
    {
        if (loadReservacionView)
        {
            InfoReservacionController info = new InfoReservacionController(_codReservacion);
            info.setUpdateListener((_id) ->
            {
                // The id passed to the update listener is ignored. Any update reruns the search
                // with whatever text is in the field at that time.
                this.realizarBusqueda(); // refresh list
            });

            EslyHotel.wrapper.loadSubController(info, new ControlUserData(300, Util.getLangString("lbl_reservacion"), 304, String.valueOf(_codReservacion), 1));
        }
        else
        {
            // In picker mode, a click with no listener set does nothing.
            if (clickListener != null)
                clickListener.updateComplete(_codReservacion);
        }
    }
    
    @FXML private void searchButtonClicked()
    {
        realizarBusqueda();
        buscarField.selectAll();
    }
    
    // el texto en buscarField no puede estar vacio
    private void realizarBusqueda()
    {
        // An empty field leaves the current list and count untouched.
        if (buscarField.getText().length() == 0)
            return;

        // Each search builds and binds a new list, so the count label always matches the rows
        // shown.
        ObservableList<Reservacion> reservaciones = FXCollections.observableArrayList();
        data.searchReservaciones(buscarField.getText(), false, reservaciones);
        lista.setItems(reservaciones);
        Util.setCountLabel(countLabel, reservaciones.size());
    }
    
    public void setSelectionListener(EslyHotel.UpdateCompleteListener _listener)
    {
        clickListener = _listener;
    }    
}
