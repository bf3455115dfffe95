/*
 * Fills a product row with a 48-pixel product image loaded from the photo path and the product
 * name. The stock-entry variant also shows the quantity in integer format.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Producto;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class DescripcionListCellController extends AnchorPane {
    
    @FXML
    ImageView imgView;
    @FXML
    Label descLabel;
    @FXML
    Label extraLabel;
    
    public void loadEntradaProducto(Producto _p){
        Util.loadImageFromImagePath(_p.foto, imgView, 48,
                Util.IMAGE_PRODUCTO, 48, false);
        descLabel.setText(_p.nombreProducto);
        extraLabel.setText(Util.getSTIntegerFormat(_p.cantidad));
    }
    
    /**
     * extraLabel is not touched here, so it keeps any text it already had.
     */
    void loadProducto(Producto _p){
        Util.loadImageFromImagePath(_p.foto, imgView, 48,
                Util.IMAGE_PRODUCTO, 48, false);
        descLabel.setText(_p.nombreProducto);
    }
}
