/*
 * Fills a point-of-sale product row with the product name, the quantity, the formatted line total,
 * and a product picture loaded from the foto path into fotoImage.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Venta;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class POSProductoListCellController extends AnchorPane {

    @FXML
    Label descripcionLabel, cantidadLabel, totalLabel;
    @FXML
    ImageView fotoImage;

    public void loadVentaProducto(Venta.Producto _p) {
        descripcionLabel.setText(_p.nombreProducto);
        cantidadLabel.setText(String.valueOf(_p.cantidad));
        // The total is read from the item as stored, not recomputed from price and quantity.
        totalLabel.setText(Util.getSTNumberFormat(_p.total));
        Util.loadImageFromImagePath(_p.foto, fotoImage,
                48,
                Util.IMAGE_PRODUCTO,
                48
        );
    }

}
