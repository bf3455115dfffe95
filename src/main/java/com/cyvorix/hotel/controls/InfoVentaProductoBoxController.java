/*
 * Fills a grid pane built from InfoGridBox.fxml with the details of one sold product. It adds a
 * picture-and-title header, a separator, and rows for quantity, unit price, subtotal, each tax and
 * the total. paneWidth must be set before loadVentaProducto, which rebuilds every row on each
 * call.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Venta;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class InfoVentaProductoBoxController extends GridPane {

    @FXML
    ColumnConstraints propertyColumn;
    @FXML
    ColumnConstraints valueColumn;

    public double paneWidth = 300;

    public InfoVentaProductoBoxController() {
        Util.loadFXML(this, "InfoGridBox.fxml");
    }

    /**
     * Children and row constraints are cleared first, so a second call replaces the old rows
     * instead of adding new rows below them.
     */
    public void loadVentaProducto(Venta.Producto _vp) {
        getChildren().clear();
        getRowConstraints().clear();

        propertyColumn.setPrefWidth(120);
        // With the default paneWidth of 300, the value column gets 300 - 122 = 178.
        valueColumn.setPrefWidth(paneWidth - 122);

        Util.addGridPictureTitleProperty(
                _vp.foto, Util.IMAGE_PRODUCTO,
                80,
                false,
                _vp.nombreProducto, "",
                this
        );

        Util.addGridSeparator(this);

        Util.addGridProperty(Util.getLangString("lbl_cantidad"), String.valueOf(_vp.cantidad), this);
        Util.addGridProperty(Util.getLangString("lbl_precio"), Util.getSTNumberFormat(_vp.precio), this);
        // The subtotal is computed here as price times quantity, e.g. 2.50 × 3 = 7.50, while the
        // total row shows the stored total field.
        Util.addGridProperty(Util.getLangString("lbl_subtotal"), Util.getSTNumberFormat(_vp.precio.multiply(new BigDecimal(_vp.cantidad))), this);
        for (int i = 0; i < _vp.impuestos.size(); i++) {
            Venta.Producto.Impuesto vpi = _vp.impuestos.get(i);
            // %% prints a literal percent sign, so siglas "X" with tasa 16 gives the label "X
            // (16%)".
            Util.addGridProperty(String.format("%s (%s%%)", vpi.siglas, vpi.tasa), Util.getSTNumberFormat(vpi.total), this);
        }
        Util.addGridProperty(Util.getLangString("lbl_total"), Util.getSTNumberFormat(_vp.total), this);
    }

}
