/*
 * Shows each Venta through a VentaListCellController layout built once per cell, with the checkbox
 * shown or hidden for the whole list as chosen at construction. Ticking the checkbox writes the
 * choice into the current Venta's isSelected and reports its codVenta to the listener, so the
 * selection lives in the data rather than in the reused cell.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Venta;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class VentaListCell extends ListCell<Venta> {
  
  private Node node;
  private final VentaListCellController controller;
  private final boolean showCheckboxField;
  private Venta currentItem = null;
  
  public VentaListCell(boolean _showCheckbox) {
    showCheckboxField = _showCheckbox;
    controller = new VentaListCellController();
    node = Util.getNodeFromFXMLNoRoot(controller, "VentaListCell.fxml");
    // The controller reports 1 for checked and 0 for unchecked, so only _state == 1 marks the
    // Venta selected.
    controller.setCheckboxChanged((_state) -> {
      if(currentItem != null) {
        currentItem.isSelected = (_state == 1);
        if(listener != null)
          listener.updateComplete(currentItem.codVenta);
      }
    });
    
  }
  
  @Override
  public void updateItem(Venta _item, boolean _isEmpty) {
    super.updateItem(_item, _isEmpty);
    if(_isEmpty) {
     setGraphic(null);
     return;
    }
    
    // The checkbox callback acts on this field, so it must point to the item shown now, not to the
    // one from an earlier reuse.
    currentItem = _item;
    
    if(node == null)
      return;
    
    controller.loadVenta(_item);
    controller.showCheckboxField(showCheckboxField);
      
    setGraphic(node);
    
  }
  
  private EslyHotel.UpdateCompleteListener listener = null; 
  public void setVentaSelectedChanged(EslyHotel.UpdateCompleteListener _listener){ listener = _listener; }
    
}
