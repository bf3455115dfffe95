/*
 * Renders one invoice as an HTML report in either a Normal or a Ticket layout, and prints it.
 * loadFactura only stores the invoice number. A report is built when the format selection changes
 * or when generarSelectedReport is called. Both layouts read the invoice and its product lines,
 * and show the client, guest and comment rows, then the lines, then the subtotal, each tax and the
 * total from Factura.calcularTotales. The ticket layout also shows the hotel's name and document,
 * inside a narrow fixed-width block.
 */
package com.cyvorix.hotel.reportes;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Factura;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Venta;
import com.cyvorix.hotel.db.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class FacturaViewerController extends AnchorPane {
    @FXML
    ListView<ListItem> formatoList;
    @FXML
    ReportViewerController report;

    /**
     * Stays 0 until loadFactura sets it. Both report builders read it to fetch the invoice and its
     * products.
     */
    private int codFactura = 0;

    public FacturaViewerController() {
        if (Util.loadFXML(this, "FacturaViewer.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        loadFormatosFactura();
        // The listener is attached after loadFormatosFactura selects the default format, so that
        // first selection renders nothing. Later selection changes redraw the report for the
        // current invoice.
        formatoList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // A null value means the selection was cleared, and the current report is kept.
            if (newValue == null) {
                return;
            }

            generateReport(newValue);
        });
    }

    /**
     * Does not redraw. A caller that wants the report shown calls generarSelectedReport
     * afterwards.
     */
    public void loadFactura(int _codFactura) {
        codFactura = _codFactura;
    }

    private void loadFormatosFactura() {
        ObservableList<ListItem> formatos = FXCollections.observableArrayList();

        formatos.add(new ListItem(1, "Normal"));
        formatos.add(new ListItem(2, "Ticket"));

        formatoList.setItems(formatos);
        // Selects the entry whose code equals data.formatoFactura, using a ListItem built with
        // only that code.
        formatoList.getSelectionModel().select(new ListItem(data.formatoFactura, ""));
    }

    private void generateReport(ListItem _item) {
        // Code 1 is the Normal layout and code 2 the Ticket layout. Any other code leaves the
        // report unchanged.
        switch (_item.codigo) {
            case 1: generateNormalFacturaReport();
                    break;

            case 2: generateTicketFacturaReport();
                    break;
        }
    }

    public void generarSelectedReport() {
        ListItem item = formatoList.getSelectionModel().getSelectedItem();
        if (item == null) {
            return;
        }

        generateReport(item);
    }

    @FXML
    private void printButtonClicked() {
        report.print(false);
    }

    private void generateNormalFacturaReport() {
        Factura f = new Factura();
        // If the invoice cannot be read, the report view keeps whatever it showed before.
        if (!data.getFactura(codFactura, f)) {
            return;
        }

        // The title inserts the invoice number into the lbl_factura_x pattern. The subtitle shows
        // the registration time and the status name on two lines.
        report.startReport(String.format(Util.getLangString("lbl_factura_x"), codFactura),
                String.format("%s<br>%s", Util.getSTDateTime(f.fechaRegistro), Util.getNombreStatusFactura(f.status)));

        report.beginTable(false, false);
        report.addTableRowWithData(Arrays.asList(
                Util.getLangString("lbl_cliente"),
                escapeHtml(f.nombreCliente)
        ));

        // The guest row appears only when the invoice carries a guest document.
        if (f.documento != null) {
            report.addTableRowWithData(Arrays.asList(
                    Util.getLangString("lbl_huesped"),
                    String.format("(%s) %s %s", escapeHtml(f.documento), escapeHtml(f.nombres), escapeHtml(f.apellidos))
            ));
        }

        report.addTableRowWithData(Arrays.asList(
                Util.getLangString("lbl_comentarios"),
                escapeHtml(f.obs)
        ));

        report.endTable();
        report.addLineBreak();

        ObservableList<Venta.Producto> productos = FXCollections.observableArrayList();
        data.getFacturaProductos(codFactura, productos);

        report.beginTableWithHeader(Arrays.asList(
                Util.getLangString("lbl_cantidad"),
                Util.getLangString("lbl_descripcion"),
                Util.divRight(Util.getLangString("lbl_total"))
        ), true);

        for (Venta.Producto vp : productos) {
            report.addTableRowWithData(Arrays.asList(
                    String.valueOf(vp.cantidad),
                    escapeHtml(vp.nombreProducto),
                    Util.divRight(Util.getSTNumberFormat(vp.total))
            ));
        }

        report.endTable();

        report.beginTableRight(false, false);
        List<Venta.Producto.Impuesto> impuestos = new ArrayList<>();

        // Must run before the rows below, which read f.subtotal and f.total and loop over the tax
        // list it fills from the products.
        f.calcularTotales(productos, impuestos);

        report.addTableRowWithData(Arrays.asList(
                Util.getLangString("lbl_subtotal"),
                Util.divRight(Util.getSTNumberFormat(f.subtotal))
        ));

        for (Venta.Producto.Impuesto impuesto : impuestos) {
            // %% prints a literal percent sign, so a tax with rate 12 is shown as its abbreviation
            // followed by the formatted rate in parentheses with a percent sign.
            report.addTableRowWithData(Arrays.asList(
                    String.format("%s (%s%%)", impuesto.siglas, Util.getSTNumberFormat(impuesto.tasa)),
                    Util.divRight(Util.getSTNumberFormat(impuesto.total))
            ));
        }

        report.addTableRowWithData(Arrays.asList(
                Util.getLangString("lbl_total"),
                Util.divRight(Util.getSTNumberFormat(f.total))
        ));

        report.endTable();

        report.endReport();
    }

    private void generateTicketFacturaReport() {
        Factura f = new Factura();
        if (!data.getFactura(codFactura, f)) {
            return;
        }

        report.startTicketReport();

        // Every part of the ticket sits inside this 200-pixel-wide div, which is closed just
        // before endReport.
        report.addHTML("<div style=\"width: 200px;\">");
        report.addHTML(String.format("<strong>%s</strong><br>", data.nombreHotel));
        report.addHTML(String.format("%s %s<br><br>", data.tipoDocumento, data.documento));
        report.addHTML(String.format(Util.getLangString("lbl_factura_x"), codFactura));
        report.addLineBreak();
        report.addHTML(String.format("%s<br>%s<br><br>", Util.getSTDateTime(f.fechaRegistro),
                Util.getNombreStatusFactura(f.status))
        );

        // This table is opened with raw HTML instead of beginTable, and endTable closes it.
        report.addHTML("<table cellpadding=\"0\" cellspacing=\"0\">");
        report.addTableRowWithData(Arrays.asList(
                Util.getLangString("lbl_cliente"),
                escapeHtml(f.nombreCliente)
        ));

        if (f.documento != null) {
            report.addTableRowWithData(Arrays.asList(
                    Util.getLangString("lbl_huesped"),
                    String.format("(%s) %s %s", escapeHtml(f.documento), escapeHtml(f.nombres), escapeHtml(f.apellidos))
            ));
        }

        report.addTableRowWithData(Arrays.asList(
                Util.getLangString("lbl_comentarios"),
                escapeHtml(f.obs)
        ));

        report.endTable();
        report.addLineBreak();

        // The product lines have no header row here, unlike the Normal layout.
        report.beginTable(true, false);

        ObservableList<Venta.Producto> productos = FXCollections.observableArrayList();
        data.getFacturaProductos(codFactura, productos);

        for (Venta.Producto vp : productos) {
            report.addTableRowWithData(Arrays.asList(
                    String.valueOf(vp.cantidad),
                    escapeHtml(vp.nombreProducto),
                    Util.divRight(Util.getSTNumberFormat(vp.total))
            ));
        }

        report.endTable();
        // Subtotal, taxes and total go into a right-hand table, computed the same way as in the
        // Normal layout.
        report.beginTableRight(false, false);

        List<Venta.Producto.Impuesto> impuestos = new ArrayList<>();
        f.calcularTotales(productos, impuestos);

        report.addTableRowWithData(Arrays.asList(
                Util.getLangString("lbl_subtotal"),
                Util.divRight(Util.getSTNumberFormat(f.subtotal))
        ));

        for (Venta.Producto.Impuesto impuesto : impuestos) {
            report.addTableRowWithData(Arrays.asList(
                    String.format("%s (%s%%)", impuesto.siglas, Util.getSTNumberFormat(impuesto.tasa)),
                    Util.divRight(Util.getSTNumberFormat(impuesto.total))
            ));
        }

        report.addTableRowWithData(Arrays.asList(
                Util.getLangString("lbl_total"),
                Util.divRight(Util.getSTNumberFormat(f.total))
        ));

        report.endTable();
        report.addHTML("</div>");
        report.endReport();
    }

    // Encodes plain text for inclusion in the report HTML
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
