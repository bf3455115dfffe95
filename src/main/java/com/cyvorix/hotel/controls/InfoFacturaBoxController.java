/*
 * Shows an invoice in two grids: a header grid of properties and a products table that ends with
 * subtotal, per-tax and total rows. loadFactura first fills the header from the record, then
 * fetches the invoice's products by code. It passes them with an empty tax list to the invoice's
 * calcularTotales and afterwards writes the summary rows from the invoice's subtotal and total and
 * from that list. Column widths come from paneWidth at load time.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Factura;
import com.cyvorix.hotel.db.Venta;
import com.cyvorix.hotel.db.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class InfoFacturaBoxController extends VBox {
    @FXML
    GridPane headerGrid;
    @FXML
    ColumnConstraints propertyColumn;
    @FXML
    ColumnConstraints valueColumn;
    @FXML
    GridPane productosGrid;

    public double paneWidth = 300;
    /**
     * Holds the code of the invoice last shown; 0 until the first load.
     */
    public int codFactura = 0;

    public InfoFacturaBoxController() {
        // initializeUI runs only when the layout load reports success; its body is empty.
        if (Util.loadFXML(this, "InfoFacturaBox.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
    }

    public void loadFactura(Factura _f) {
        codFactura = _f.codFactura;
        headerGrid.getChildren().clear();
        headerGrid.getRowConstraints().clear();
        // With paneWidth 300 the value column gets 300 - 122 = 178.
        propertyColumn.setPrefWidth(120);
        valueColumn.setPrefWidth(paneWidth - 122);
        Util.addGridProperty(Util.getLangString("lbl_codigo"), String.valueOf(_f.codFactura), headerGrid);
        Util.addGridProperty(Util.getLangString("lbl_cliente"), _f.nombreCliente, headerGrid);
        // Optional header rows: stay only for a non-zero code, guest only when documento is
        // non-null, credit days only when non-zero, and due date only when non-null.
        if (_f.codEstadia != 0) {
            Util.addGridProperty(Util.getLangString("lbl_estadia"), String.valueOf(_f.codEstadia), headerGrid);
        }
        if (_f.documento != null) {
            Util.addGridProperty(Util.getLangString("lbl_huesped"),
                    String.format("%s - %s %s", _f.documento, _f.nombres, _f.apellidos), headerGrid);
        }
        if (_f.diasCredito != 0) {
            Util.addGridProperty(Util.getLangString("lbl_dias_credito"), String.valueOf(_f.diasCredito), headerGrid);
        }
        if (_f.fechaVencimiento != null) {
            Util.addGridProperty(Util.getLangString("lbl_fecha_vencimiento"),
                    Util.getSTShortDate(_f.fechaVencimiento), headerGrid);
        }
        Util.addGridProperty(Util.getLangString("lbl_estado"),
                Util.getNombreStatusFactura(_f.status), headerGrid);
        // The annulment note, when present, goes on its own line after the comments; when absent
        // the value ends with a trailing space.
        Util.addGridProperty(Util.getLangString("lbl_comentarios"),
                String.format("%s %s", _f.obs, (_f.obsAnulada != null ? "\r\n" + _f.obsAnulada : "")), headerGrid);
        Util.addGridAuthProperty(_f.fechaRegistro, _f.loginRegistro, _f.fechaEdicion, _f.loginEdicion, headerGrid);
        // ****************************
        // Productos
        // ****************************
        productosGrid.getRowConstraints().clear();
        // The products table is rebuilt on every load; its row 0 holds the column titles.
        productosGrid.getChildren().clear();
        // The three titles fill columns 1 to 3; column 0 is left for the product photos.
        addHeaderGrid(Arrays.asList(Util.getLangString("lbl_descripcion"),
                Util.getLangString("lbl_cantidad"),
                Util.getLangString("lbl_monto")));
        ObservableList<Venta.Producto> productos = FXCollections.observableArrayList();
        data.getFacturaProductos(_f.codFactura, productos);
        // Product rows start at 1 under the titles, and row keeps counting so the summary rows
        // follow straight after the last product.
        int row = 1;
        for (Venta.Producto p : productos) {
            addProductoFoto(p.foto, row);
            addProductoGridRow(Arrays.asList(p.nombreProducto,
                    String.valueOf(p.cantidad),
                    Util.getSTNumberFormat(p.total)), row);
            row++;
        }
        List<Venta.Producto.Impuesto> impuestos = new ArrayList<>();
        // The subtotal, total and tax rows below read values after this call, so it must come
        // after the products are fetched. Example: 3 products and 2 taxes put the products in rows
        // 1 to 3, the subtotal in row 4, the taxes in rows 5 and 6, and the total in row 7.
        _f.calcularTotales(productos, impuestos);
        // Summary rows leave the description column blank, put their label in the quantity column
        // and put the amount in the amount column.
        addProductoGridRow(Arrays.asList("", Util.getLangString("lbl_subtotal"),
                Util.getSTNumberFormat(_f.subtotal)), row);
        row++;
        for (Venta.Producto.Impuesto impuesto : impuestos) {
            addProductoGridRow(Arrays.asList("",
                    String.format("%s (%s%%)", impuesto.siglas, Util.getSTNumberFormat(impuesto.tasa)),
                    Util.getSTNumberFormat(impuesto.total)), row);
            row++;
        }
        addProductoGridRow(Arrays.asList("", Util.getLangString("lbl_total"),
                Util.getSTNumberFormat(_f.total)), row);
    }

    /**
     * Title labels get no row index, so they sit in row 0, and the id boldLabel marks them apart
     * from data labels; the columns count from 1.
     */
    private void addHeaderGrid(List<String> _header) {
        int i = 1;
        for (String h : _header) {
            Label lbl = new Label();
            lbl.setId("boldLabel");
            lbl.setText(h);
            GridPane.setColumnIndex(lbl, i);
            productosGrid.getChildren().add(lbl);
            i++;
        }
    }

    /**
     * Values are placed left to right from column 1 in the given row, one label per value.
     */
    private void addProductoGridRow(List<String> _values, int _row) {
        int i = 1;
        for (String value : _values) {
            Label lbl = new Label();
            lbl.setText(value);
            GridPane.setColumnIndex(lbl, i);
            GridPane.setRowIndex(lbl, _row);
            productosGrid.getChildren().add(lbl);
            i++;
        }
    }

    /**
     * The photo gets no column index, so it lands in column 0 of its row, loaded at size 40 with
     * its aspect ratio kept.
     */
    private void addProductoFoto(String foto, int row) {
        ImageView img = new ImageView();
        img.setPreserveRatio(true);
        Util.loadImageFromImagePath(foto, img, 40, Util.IMAGE_PRODUCTO, 40);
        GridPane.setRowIndex(img, row);
        productosGrid.getChildren().add(img);
    }
}
