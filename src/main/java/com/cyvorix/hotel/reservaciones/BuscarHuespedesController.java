/*
 * A guest search panel: pressing Enter in the search field replaces the results with the matches
 * from data.searchHuespedes, and picking a guest passes its documento to the registered listener.
 * The results collection is bound to the ListView once, in the constructor, so searches and
 * clearAndFocus change its contents and never rebind it.
 */
package com.cyvorix.hotel.reservaciones;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Huesped;
import com.cyvorix.hotel.db.data;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;

public class BuscarHuespedesController extends AnchorPane
{
    @FXML TextField searchField;
    @FXML ListView<Huesped> huespedesList;
    
    private HuespedSelectedListener selectListener = null;
    private ObservableList<Huesped> results = FXCollections.observableArrayList();
    
    public BuscarHuespedesController()
    {
        if (Util.loadFXML(this, "BuscarHuespedes.fxml"))
            initializeUI();

        searchField.setOnKeyPressed(new EventHandler<KeyEvent>()
        {
            @Override public void handle(KeyEvent t)
            {
                if (t.getCode() == KeyCode.ENTER)
                {
                    searchHuespedes(searchField.getText());
                    // Selecting the text after a search lets the next typed query replace it.
                    searchField.selectAll();
                }    
            }
        });
        
        huespedesList.setItems(results);
    }
    
    private void searchHuespedes(String _expression)
    {
        // An empty query returns early and keeps the previous results on screen instead of
        // clearing them.
        if (_expression.length() == 0)
            return;
        
        results.clear();
        data.searchHuespedes(_expression, results);
    }
    
    private void initializeUI()
    {     
        huespedesList.getSelectionModel().selectedItemProperty().addListener((ov, oldValue, _new) ->
        {            
            // Null arrives when the selection is cleared, for example when results.clear() empties
            // the list. Ignoring it means the listener only sees real picks.
            if (_new == null)
                return;

            if (selectListener != null)
                selectListener.HuespedSelected(_new.documento);
        });            
    }
    
    public interface HuespedSelectedListener
    {
        void HuespedSelected(String documento);
    }
    public void setHuespedSelectedListener(HuespedSelectedListener _listener)
    {
        selectListener = _listener;
    }
    
    /**
     * Resets the panel for a fresh search by emptying both the results and the text, then moves
     * the focus to the field.
     */
    public void clearAndFocus()
    {
        results.clear();
        searchField.clear();
        searchField.requestFocus();
    }
}
