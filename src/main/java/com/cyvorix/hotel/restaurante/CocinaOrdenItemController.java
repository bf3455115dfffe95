/*
 * Shows one kitchen card for an order product and lets the cook mark it done. loadOrdenProducto
 * fills the labels and photo and keeps the product's order code. The OK button sends that code
 * with status 2 and the current user to the database. On success it shows a footer message and
 * reports the code to the ready listener. The code stays 0 until loadOrdenProducto runs.
 */
package com.cyvorix.hotel.restaurante;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Orden;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class CocinaOrdenItemController extends AnchorPane {
    @FXML Label nombreLabel;
    @FXML Label obsLabel;
    @FXML Label dateLabel;
    @FXML Label codigoLabel;
    @FXML ImageView fotoImage;

    private int codOrdenProducto;
    private EslyHotel.UpdateCompleteListener listener;

    public CocinaOrdenItemController() {
        Util.loadFXML(this, "CocinaOrdenItem.fxml");
    }

    public void loadOrdenProducto(Orden.Producto _p) {
        codOrdenProducto = _p.codOrdenProducto;
        nombreLabel.setText(_p.nombreProducto);
        obsLabel.setText(_p.obs);
        dateLabel.setText(String.format("%s %s", Util.getSTDateTime(_p.fechaEdicion), _p.loginEdicion));
        codigoLabel.setText(String.valueOf(_p.codOrdenProducto));
        Util.loadImageFromImagePath(_p.foto, fotoImage, 140, Util.IMAGE_PRODUCTO, 48, false);
    }

    @FXML
    private void okButtonClicked() {
        Transaction t = new Transaction("sp_updaterestauranteordenproducto_status");
        t.addInteger("_codordenproducto", codOrdenProducto, false);
        t.addInteger("_codstatus", 2, false);
        t.addVarchar("_login", data.currentUser);
        // On failure the transaction's error text is shown and the method returns early, so the
        // listener is not called and the card stays on screen.
        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        Util.showFooterMessage("msg_operacion_ok", 1, true);
        if (listener != null) {
            listener.updateComplete(codOrdenProducto);
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setReadyListener(EslyHotel.UpdateCompleteListener _listener) {
        this.listener = _listener;
    }
}
