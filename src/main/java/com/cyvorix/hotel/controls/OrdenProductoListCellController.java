/*
 * Fills an order-product row with the product name, the last edit date and login, a status name
 * looked up from codStatus, and a product picture loaded from the item's foto path into fotoImage.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Orden;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class OrdenProductoListCellController extends AnchorPane {

    @FXML
    Label descripcionLabel, fechaLabel, statusLabel;
    @FXML
    ImageView fotoImage;

    public void loadOrdenProducto(Orden.Producto _p) {
        descripcionLabel.setText(_p.nombreProducto);
        Util.setLabelRegData(fechaLabel, _p.fechaEdicion, _p.loginEdicion);
        // The status text is derived by Util from codStatus, not read as text from the item.
        statusLabel.setText(Util.getNombreStatusOrdenProducto(_p.codStatus));

        Util.loadImageFromImagePath(_p.foto, fotoImage, 48, Util.IMAGE_PRODUCTO, 48, false);
    }

}
