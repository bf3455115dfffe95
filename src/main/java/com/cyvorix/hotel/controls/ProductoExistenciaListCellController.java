/*
 * Fills a stock row with the product picture from foto, its name, its stockMinimo and its current
 * cantidad. The last two are written as text by String.valueOf.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Producto;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class ProductoExistenciaListCellController extends AnchorPane {

    @FXML
    ImageView previewImage;
    @FXML
    Label descripcionLabel, stockMinimoLabel, existenciaLabel;

    public void loadProductoExistencia(Producto _p) {
        Util.loadImageFromImagePath(_p.foto, previewImage, 48, Util.IMAGE_PRODUCTO, 48, false);
        descripcionLabel.setText(_p.nombreProducto);
        stockMinimoLabel.setText(String.valueOf(_p.stockMinimo));
        existenciaLabel.setText(String.valueOf(_p.cantidad));
    }

}
