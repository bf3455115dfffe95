/*
 * A search box that loads its own FXML layout, runs a search when Enter is pressed in the text
 * field or the search button is clicked, and shows the matches as Estadia rows. Picking a row
 * passes that stay's codEstadia to the listener set through setEstadiaSelectedListener, if one is
 * set.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.data;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;

public class SearchEstadiaBoxController extends AnchorPane {
  
  @FXML TextField searchField;
  @FXML ListView<Estadia> estadiasList;
  
  public SearchEstadiaBoxController() {
    // initializeUI reads the injected searchField and estadiasList, so it runs only when
    // Util.loadFXML reports success; otherwise no key handler, cell factory or selection listener
    // is attached.
    if(Util.loadFXML(this, "SearchEstadiaBox.fxml"))
      initializeUI();
  }
  
  private void initializeUI() {
    
    searchField.setOnKeyPressed((KeyEvent event) -> {
      if(event.getCode() == KeyCode.ENTER)
        performSearch(searchField.getText());
    });
    
    estadiasList.setCellFactory( (ListView<Estadia> l) -> new EstadiaListCell());
    
    ListViewHelper<Estadia> lvwEstadias = new ListViewHelper<>(estadiasList);
    
    lvwEstadias.setSelectionListener((Estadia _itemData) -> {
      if(listener != null)
        listener.updateComplete(_itemData.codEstadia);
    });
            
  }
    
  private void performSearch(String _expression) {
    
    // An empty query keeps the list as it was; a query of only spaces is still searched.
    if(_expression.length() == 0)
      return;

    // Each search gets a fresh list, and the same list object handed to data.searchEstadias is
    // then set on the view, replacing the previous results.
    ObservableList<Estadia> estadias = FXCollections.observableArrayList(); 
    
    data.searchEstadias(_expression, estadias);
    
    estadiasList.setItems(estadias);
    
  }
    
  @FXML
  private void searchButtonClicked() {
    performSearch(searchField.getText());
    // Selecting the query and taking focus back lets the next typed text replace the old query.
    searchField.selectAll();
    searchField.requestFocus();
  }
  
  private EslyHotel.UpdateCompleteListener listener;
  public void setEstadiaSelectedListener(EslyHotel.UpdateCompleteListener _listener) { listener = _listener; }
  
}
