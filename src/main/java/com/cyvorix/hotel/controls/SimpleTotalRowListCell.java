/*
 * Shows each Total as a SimpleTotalRow built once per cell and refilled through loadTotal on every
 * reuse; empty cells drop the graphic.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Total;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class SimpleTotalRowListCell extends ListCell<Total> {
  
  private Node node;
  private final SimpleTotalRowController controller;
  
  public SimpleTotalRowListCell() {
    // The flag constructor loads nothing itself, so the layout is loaded only once, on the next
    // line, with this controller.
    controller = new SimpleTotalRowController(false);
    node = Util.getNodeFromFXML(controller, "SimpleTotalRow.fxml");   
  }
  
  @Override
  public void updateItem(Total _item, boolean _isEmpty) {
    super.updateItem(_item, _isEmpty);
    if(_isEmpty) {
     setGraphic(null);
     return;
    }
    if(node == null)
      return;
    
    controller.loadTotal(_item);
      
    setGraphic(node);
    
  }
  
}
