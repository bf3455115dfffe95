/*
 * Builds an HTML report of cash-register expenses between two dates, and prints it. The report is
 * regenerated whenever either calendar changes. Each expense goes into a table with a grand-total
 * row. At the same time its amount is added to per-type and per-register totals, which feed two
 * bar charts. The charts are emitted as JavaScript that fills two canvases. Date bounds are
 * computed through the shared Util.calendar, and each value is read out right after it is set.
 */
package com.cyvorix.hotel.reportes;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.CalendarioBoxController;
import com.cyvorix.hotel.db.Caja;
import com.cyvorix.hotel.db.TableItem;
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

public class EgresosController extends AnchorPane {
    @FXML
    CalendarioBoxController desdeField;
    @FXML
    CalendarioBoxController hastaField;
    @FXML
    ReportViewerController report;
    @FXML
    CheckBox orientationButton;

    public EgresosController() {
        if (Util.loadFXML(this, "Egresos.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        // The start defaults to seven days before now, and the end to today. The start is set
        // before any listener is attached. The end is set last, after both listeners, and
        // generarReporte builds nothing until the end date exists.
        Util.calendar.setTime(new Date());
        Util.calendar.add(Calendar.DATE, -7);
        desdeField.setSelectedDate(Util.calendar.getTime());
        desdeField.setDateListener((date) -> {
            generarReporte();
        });

        hastaField.setDateListener((date) -> {
            generarReporte();
        });

        hastaField.setSelectedDate(new Date(), true);
    }

    private void generarReporte() {
        // Nothing is built while the end date is unset.
        if (hastaField.getCurrentDate() == null) {
            return;
        }

        // Widens the range to whole days. A range from the 1st to the 7th runs from the first hour
        // of the 1st to the last hour of the 7th, so expenses made late on the end day are
        // included.
        Util.calendar.setTime(desdeField.getCurrentDate());
        Util.setCalendarToFirstHour();
        Date desde = Util.calendar.getTime();

        Util.calendar.setTime(hastaField.getCurrentDate());
        Util.setCalendarToLastHour();
        Date hasta = Util.calendar.getTime();

        report.startReport(Util.getLangString("lbl_egresos"),
                String.format("%s - %s", Util.getSTShortDate(desde), Util.getSTShortDate(hasta)), true
        );

        List<Caja.Egreso> egresos = new ArrayList<>();
        data.rpt_Egresos(desde, hasta, egresos);

        List<TableItem> egresosTotales = new ArrayList<>();
        List<TableItem> cajasTotales = new ArrayList<>();

        report.beginTableWithHeader(Arrays.asList(
                Util.getLangString("lbl_caja"),
                Util.getLangString("lbl_egreso"),
                Util.getLangString("lbl_comentarios"),
                Util.getLangString("lbl_referencia"),
                Util.getLangString("lbl_username"),
                Util.getLangString("lbl_fecha"),
                Util.getLangString("lbl_monto")
        ), true);

        BigDecimal totalEgresos = BigDecimal.ZERO;
        TableItem ti;

        // Text columns are HTML-escaped. The date and amount are formatted, and the amount is
        // right-aligned.
        for (Caja.Egreso ce : egresos) {
            report.addTableRowWithData(Arrays.asList(
                    escapeHtml(ce.nombreCaja),
                    escapeHtml(ce.nombreTipoEgreso),
                    escapeHtml(ce.obs),
                    escapeHtml(ce.referencia),
                    escapeHtml(ce.loginRegistro),
                    Util.getSTDateTime(ce.fechaRegistro),
                    Util.divRight(Util.getSTNumberFormat(ce.monto))
            ));

            totalEgresos = totalEgresos.add(ce.monto);

            // Accumulate totals per expense type
            int index = egresosTotales.indexOf(new TableItem(ce.codTipoEgreso));
            if (index != -1) {
                ti = egresosTotales.get(index);
                ti.CustomDecimal1 = ti.CustomDecimal1.add(ce.monto);
            }
            else {
                ti = new TableItem(ce.codTipoEgreso);
                ti.nombre = ce.nombreTipoEgreso;
                ti.CustomDecimal1 = ce.monto;
                egresosTotales.add(ti);
            }

            // Accumulate totals per cash register
            index = cajasTotales.indexOf(new TableItem(ce.codCaja));
            if (index != -1) {
                ti = cajasTotales.get(index);
                ti.CustomDecimal1 = ti.CustomDecimal1.add(ce.monto);
            }
            else {
                ti = new TableItem(ce.codCaja);
                ti.nombre = ce.nombreCaja;
                ti.CustomDecimal1 = ce.monto;
                cajasTotales.add(ti);
            }
        }

        // Six blank cells place the bold grand total under the amount column.
        report.addTableRowWithData(Arrays.asList("", "", "", "", "", "",
                Util.divRightBold(Util.getSTNumberFormat(totalEgresos))
        ));

        report.endTable();
        report.addLineBreak();

        // A two-column table puts the chart titles above two canvases side by side. Their ids
        // "graph" and "graphCajas" are the ids the script below looks up.
        report.beginTable(false, false);
        report.addTableRowWithData(Arrays.asList(
                Util.getLangString("mnu_tipos_egreso"),
                Util.getLangString("mnu_cajas")
        ));
        report.addHTML("<tr><td>");
        report.addCanvas("graph", 300, 200);
        report.addHTML("</td><td>");
        report.addCanvas("graphCajas", 300, 200);
        report.addHTML("</td></tr>");
        report.endTable();

        StringBuilder dataEgresos = new StringBuilder();
        // Builds a JavaScript object literal of labels and values in the same order, for example
        // labels ["A", "B"] and data [13, 5].
        dataEgresos.append("var data= { labels: [");

        for (int i = 0; i < egresosTotales.size(); i++) {
            ti = egresosTotales.get(i);
            if (i > 0) {
                dataEgresos.append(", ");
            }

            // Names are escaped for a double-quoted JavaScript string. A null name would come out
            // as the text null.
            dataEgresos.append(String.format("\"%s\"", escapeJs(ti.nombre)));
        }

        dataEgresos.append("], datasets: [");
        dataEgresos.append("{ label : \"\", ");
        dataEgresos.append("fillColor: \"rgba(151,187,205,1)\", ");
        dataEgresos.append("data: [");

        for (int i = 0; i < egresosTotales.size(); i++) {
            ti = egresosTotales.get(i);
            if (i > 0) {
                dataEgresos.append(", ");
            }

            // toPlainString avoids exponent notation, so an amount such as 1E+3 is written as
            // 1000, which the script can parse.
            dataEgresos.append(ti.CustomDecimal1.toPlainString());
        }

        dataEgresos.append("]}]}; ");

        StringBuilder dataCajas = new StringBuilder();
        dataCajas.append("var dataCajas= { labels: [");

        for (int i = 0; i < cajasTotales.size(); i++) {
            ti = cajasTotales.get(i);
            if (i > 0) {
                dataCajas.append(", ");
            }

            dataCajas.append(String.format("\"%s\"", escapeJs(ti.nombre)));
        }

        dataCajas.append("], datasets: [");
        dataCajas.append("{ label : \"\", ");
        dataCajas.append("fillColor: \"rgba(151,187,205,1)\", ");
        dataCajas.append("data: [");

        for (int i = 0; i < cajasTotales.size(); i++) {
            ti = cajasTotales.get(i);
            if (i > 0) {
                dataCajas.append(", ");
            }

            dataCajas.append(ti.CustomDecimal1.toPlainString());
        }

        dataCajas.append("]}]}; ");

        // Stays empty. All chart code is added through addHTML inside the script block instead.
        StringBuilder script = new StringBuilder();

        report.openScript();
        // Both data objects and both chart constructions go into a function named loaded(). Each
        // chart is drawn on the 2D context of its canvas.
        report.openJSFunction("loaded()");

        report.addHTML(dataEgresos.toString());
        report.addHTML("var cv=document.getElementById(\"graph\").getContext(\"2d\")\r\n;");
        report.addHTML("var myNewChart = new Chart(cv).Bar(data, { scaleShowGridLines: true, scaleGridLineColor: \"rgba(120,120,120,1)\", scaleGridLineWidth: 0.5 });");

        report.addHTML(dataCajas.toString());
        report.addHTML("var cv2=document.getElementById(\"graphCajas\").getContext(\"2d\")\r\n;");
        report.addHTML("var myNewChart2 = new Chart(cv2).Bar(dataCajas, { scaleShowGridLines: true, scaleGridLineColor: \"rgba(120,120,120,1)\", scaleGridLineWidth: 0.5 });");

        report.closeJSFunction();
        report.closeScript();
        report.endReport(script.toString());
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");
    }

    // Encodes plain text for inclusion in the report HTML
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    @FXML
    private void printButtonClicked() {
        // The orientation checkbox state is passed to the report's print call.
        report.print(orientationButton.isSelected());
    }
}
