/*
 * Shows each Caja in a ListView. The register FXML is loaded once per cell, bound to one
 * controller, and the same node is reused with refreshed labels whenever the cell is updated.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Caja;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class CajaListCell extends ListCell<Caja>{
    
    private final Node node;
    private final CajaListCellController controller = new CajaListCellController();
    
    public CajaListCell(){
        node = Util.getNodeFromFXMLNoRoot(controller, "CajaListCell.fxml");
    }
    
    @Override
    public void updateItem(Caja _item, boolean _isEmpty){
        
        super.updateItem(_item, _isEmpty);
        
        // Empty rows drop the graphic, so a recycled cell does not keep showing an old register.
        if(_isEmpty ) { setGraphic(null); return; }
        
        if(node == null) return;
        
        controller.loadCaja(_item);
        setGraphic(node);
        
    }
    
}
