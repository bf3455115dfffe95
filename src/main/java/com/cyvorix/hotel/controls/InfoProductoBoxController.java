/*
 * Shows a product as a property grid. The grid has a picture header with the product and type
 * names, a separator, reference and barcode, a characteristics line built from two flags, the
 * price, tax names from a join query, and creation and edit rows. Every call clears the grid and
 * reads column widths from paneWidth.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Producto;
import com.cyvorix.hotel.db.data;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class InfoProductoBoxController extends GridPane {

    @FXML
    ColumnConstraints propertyColumn;
    @FXML
    ColumnConstraints valueColumn;

    public double paneWidth = 300;

    public InfoProductoBoxController() {
        Util.loadFXML(this, "InfoGridBox.fxml");
    }

    public void loadProducto(Producto _p) {
        getChildren().clear();
        getRowConstraints().clear();
        propertyColumn.setPrefWidth(120);
        // With paneWidth 300 the value column gets 178.
        valueColumn.setPrefWidth(paneWidth - 122);
        Util.addGridPictureTitleProperty(_p.foto, Util.IMAGE_PRODUCTO, 80, false,
                _p.nombreProducto, _p.nombreTipoProducto, this);
        Util.addGridSeparator(this);
        Util.addGridProperty(Util.getLangString("lbl_referencia"), _p.referencia, this);
        Util.addGridProperty(Util.getLangString("lbl_codigo_barra"), _p.codigoBarra, this);
        // Builds the characteristics text from the two flags: one name alone, both joined by ", ",
        // or an empty string when neither flag is set.
        StringBuilder cars = new StringBuilder();
        if (_p.servicio) cars.append(Util.getLangString("lbl_servicio"));
        if (_p.restaurante) {
            if (cars.length() > 0) cars.append(", ");
            cars.append(Util.getLangString("mnu_restaurante"));
        }
        Util.addGridProperty(Util.getLangString("mnu_caracteristicas"), cars.toString(), this);        
        Util.addGridProperty(Util.getLangString("lbl_precio"), Util.getSTNumberFormat(_p.precio), this);
        List<String> impuestos = new ArrayList<>();
        // Tax names are collected by product code and shown through List.toString, so none gives
        // "[]".
        data.getStringFieldList(String.format("select b.nombreimpuesto from productos_impuestos as a "
                + "inner join impuestos as b on a.codimpuesto=b.codimpuesto where a.codproducto=%d", _p.codProducto), impuestos);
        Util.addGridProperty(Util.getLangString("mnu_impuestos"), impuestos.toString(), this);
        Util.addGridAuthProperty(_p.fechaRegistro, _p.loginRegistro, _p.fechaEdicion, _p.loginEdicion, this);
    }
}
