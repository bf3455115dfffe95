/*
 * Renders each Producto with one DescripcionListCell layout built once per cell in the
 * constructor, then refilled through the controller's loadProducto whenever the list reuses the
 * cell for another item.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Producto;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class SimpleProductoListCell extends ListCell<Producto> {
  
  private final Node node;
  private final DescripcionListCellController controller;
  
  public SimpleProductoListCell() {
    controller = new DescripcionListCellController();
    node = Util.getNodeFromFXMLNoRoot(controller, "DescripcionListCell.fxml");
  }
  
  @Override
  public void updateItem(Producto _item, boolean _isEmpty) {
    super.updateItem(_item, _isEmpty);
    if(_isEmpty) {
      setGraphic(null);
      return;
    }
    if(node == null)
      return;
    controller.loadProducto(_item);

    setGraphic(node);
    
  }
  
}
