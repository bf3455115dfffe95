/*
 * Builds a sales report for a date range picked in two calendar boxes, and regenerates it whenever
 * either date changes. It lists each sale with its codes, guest, user, date and amounts, then adds
 * subtotal, per-tax and total rows, then draws a bar chart of amounts per product type. The three
 * data sets come from separate queries over the same range. The chart is drawn by the loaded()
 * function that the report body calls. The range starts seven days back and ends today.
 */
package com.cyvorix.hotel.reportes;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.CalendarioBoxController;
import com.cyvorix.hotel.db.TableItem;
import com.cyvorix.hotel.db.Venta;
import com.cyvorix.hotel.db.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;

public class VentasController extends AnchorPane {

    @FXML CalendarioBoxController desdeField;
    @FXML CalendarioBoxController hastaField;

    @FXML ReportViewerController report;
    @FXML CheckBox orientationButton;

    public VentasController() {

        if(Util.loadFXML(this,"Ventas.fxml"))
            initializeUI();

    }

    private void initializeUI() {

        // Util.calendar is a shared Calendar; it is set to now and moved back seven days to seed
        // the start date.
        Util.calendar.setTime(new Date());

        Util.calendar.add(Calendar.DATE,-7);

        desdeField.setSelectedDate(Util.calendar.getTime());
        desdeField.setDateListener(_date -> generarReporte());
        hastaField.setDateListener(_date -> generarReporte());

        hastaField.setSelectedDate(new Date(),true);

    }

    private void generarReporte() {

        // Nothing is built until the end date has a value.
        if(hastaField.getCurrentDate()==null) return;

        // The shared calendar serves both bounds, so each getTime is read before the next setTime.
        // The start moves to its day's first hour and the end to its last, so both whole days are
        // covered.
        Util.calendar.setTime(desdeField.getCurrentDate());
        Util.setCalendarToFirstHour();

        Date desde= Util.calendar.getTime();

        Util.calendar.setTime(hastaField.getCurrentDate());
        Util.setCalendarToLastHour();

        Date hasta= Util.calendar.getTime();


        report.startReport(Util.getLangString("mnu_ventas"),
                String.format("%s - %s", Util.getSTShortDate(desde), Util.getSTShortDate(hasta)),
                true);

        report.beginTableWithHeader(
                Arrays.asList(Util.getLangString("lbl_numero"), Util.getLangString("lbl_estadia"),
                        String.format("[%s]",Util.getLangString("lbl_factura")), Util.getLangString("lbl_huesped"), Util.getLangString("lbl_username"),
                        Util.getLangString("lbl_fecha"), Util.getLangString("lbl_subtotal"), Util.getLangString("lbl_impuestos"),
                        Util.getLangString("lbl_total"))
                ,true);

        java.util.List<Venta> ventas= new ArrayList<>();

        data.rpt_ResumenVentas(desde,hasta,ventas);

        BigDecimal subtotal= BigDecimal.ZERO;
        BigDecimal total= BigDecimal.ZERO;

        // Zero estadia or factura codes show as blank cells, and the guest name shows only when
        // the sale has a document. BigDecimal.add returns a new value, hence the reassignment.
        for(Venta v : ventas) {

                report.addTableRowWithData(
                    Arrays.asList(
                        String.valueOf(v.codVenta), (v.codEstadia!=0)?String.valueOf(v.codEstadia):"",
                            (v.codFactura!=0)?String.valueOf(v.codFactura):"",
                            (v.documento!=null)?String.format("%s %s",v.nombres,v.apellidos):"",
                            v.loginRegistro,
                            Util.getSTShortDate(v.fechaRegistro),
                            Util.divRight(Util.getSTNumberFormat(v.subtotal)), Util.divRight(Util.getSTNumberFormat(v.totalImpuestos)),
                            Util.divRight(Util.getSTNumberFormat(v.total))
                    ));

            subtotal= subtotal.add(v.subtotal);
            total= total.add(v.total);

        }

        // Seven blank cells put the label under the Impuestos column and the amount under Total in
        // the nine-column table.
        report.addTableRowWithData(
                Arrays.asList("","","","","","","",
                        Util.getLangString("lbl_subtotal"),Util.divRightBold(Util.getSTNumberFormat(subtotal))));

        java.util.List<Venta.Producto.Impuesto> impuestos= new ArrayList<>();

        data.rpt_ResumenVentasImpuestos(desde,hasta,impuestos);

        for(Venta.Producto.Impuesto i : impuestos) {

            // %% writes a literal percent sign, so each row reads as the tax's siglas with its
            // rate in brackets. These rows come from their own query and are not added to the
            // totals here.
            report.addTableRowWithData(
                    Arrays.asList("","","","","","","",
                            String.format("%s (%s%%)",i.siglas, Util.getSTNumberFormat(i.tasa)), Util.divRightBold(Util.getSTNumberFormat(i.total))));

        }

        report.addTableRowWithData(
                Arrays.asList("","","","","","","",
                        Util.getLangString("lbl_total"),Util.divRightBold(Util.getSTNumberFormat(total))));

        report.endTable();

        report.addLineBreak();


        java.util.List<TableItem> resumen= new ArrayList<>();

        data.rpt_ResumenVentasTipoProducto(desde,hasta,resumen);

        StringBuilder chartData= new StringBuilder();

        // BUILD CHART DATA
        // --------------------------------------------------------------------------------------------------------

        chartData.append("var data= { labels: [");

        for(int i=0;i<resumen.size();i++) {

            TableItem ti= resumen.get(i);

            if(i>0)
                chartData.append(", ");

            chartData.append(String.format("\"%s\"",ti.nombre));
        }

        chartData.append("], datasets: [");

        // A single dataset with an empty label and one fixed colour.
        chartData.append("{ label : \"\", ");
        chartData.append("fillColor: \"rgba(151,187,205,1)\", ");

        chartData.append("data: [");

        for(int i=0;i<resumen.size();i++) {

            TableItem ti= resumen.get(i);

            if(i>0)
                chartData.append(", ");

            // toPlainString avoids exponent notation, so a value held as 1E+3 goes into the
            // JavaScript array as 1000.
            chartData.append(ti.CustomDecimal1.toPlainString());
        }

        chartData.append("]}]}; ");


        // --------------------------------------------------------------------------------------------------------

        report.addCanvas("graph",500,200);

        StringBuilder script= new StringBuilder();

        report.openScript();
        report.openJSFunction("loaded()");
        report.addHTML(chartData.toString());

        report.addHTML("var cv=document.getElementById(\"graph\");");
        report.addHTML("var ctx = cv.getContext(\"2d\");\r\n");
        report.addHTML("var myNewChart = new Chart(ctx).Bar(data, { scaleShowGridLines: true, scaleGridLineColor: \"rgba(120,120,120,1)\", scaleGridLineWidth: 0.5 });");

        report.closeJSFunction();

        report.closeScript();

        report.endReport(script.toString());

    }

    @FXML
    private void printButtonClicked() {

        report.print(orientationButton.isSelected());

    }
}
