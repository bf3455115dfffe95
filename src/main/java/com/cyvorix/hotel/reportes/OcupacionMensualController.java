/*
 * Builds a monthly occupancy report for a month picked in a month picker. For each day it counts
 * occupied and available rooms and shows them as table rows (occupied, available, total,
 * percentage) and as a bar chart drawn by a script embedded in the report. The report is started
 * on the FX thread. The counts are computed on a new single-thread executor, and the HTML is then
 * built back on the FX thread through Platform.runLater. Each pick gets its own executor, which is
 * shut down right after the task is submitted so its thread ends when the task finishes.
 */
package com.cyvorix.hotel.reportes;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.MonthPickerController;
import com.cyvorix.hotel.db.TableItem;
import com.cyvorix.hotel.db.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;

public class OcupacionMensualController extends AnchorPane{

    @FXML MonthPickerController monthPicker;
    @FXML ReportViewerController report;
    @FXML CheckBox orientationButton;
    
    public OcupacionMensualController(){
        if(Util.loadFXML(this, "OcupacionMensual.fxml"))
            initializeUI();
    }
    
    private void initializeUI(){
        // The listener is attached before loadToday, so the initial month selection can produce a
        // report.
        monthPicker.setDateSelectionListener(_date -> {
            generarReporte(_date);
        });
        
        monthPicker.loadToday();
    }
    
    /**
     * Genera el reporte para el mes del parametro
     * @param _date Date
     */
    private void generarReporte(Date _date){
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
        // The month name and year are formatted in the default locale for the subtitle.
        report.startReport(Util.getLangString("mnu_ocupacion_mensual"), sdf.format(_date), true);
        
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // A calendar of its own: the shared Util.calendar is also moved by the FX thread and by
            // the task of a month picked before this one ended.
            Calendar calendar = Calendar.getInstance();
            // A fresh Calendar holds today. Its day of month limits the columns for the current
            // month: on the 12th only days 1 to 12 are shown. Any other month shows all its days.
            int daysToShow = calendar.get(Calendar.DAY_OF_MONTH);
            int currentMes = calendar.get(Calendar.MONTH)+1;
            int currentAnio = calendar.get(Calendar.YEAR);
            
            calendar.setTime(_date);
            int mes = calendar.get(Calendar.MONTH)+1;
            int anio = calendar.get(Calendar.YEAR);
            // days is the chosen month's real length, e.g. 29 for February in a leap year.
            int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            if(mes != currentMes || anio != currentAnio)   daysToShow = days;

            // lastDate is midnight on the first day of the next month (a March report gives April
            // 1, 00:00). Stays with no end use it as their end.
            calendar.set(anio, mes - 1, 1, 0, 0, 0);
            calendar.add(Calendar.MONTH, 1);
            Date lastDate = calendar.getTime();
            
            int totalHabitaciones = data.getIntField("select count(*) from habitaciones");
            List dayArray = new ArrayList<>();
            // Both arrays cover the whole month even when fewer days are shown. Every day starts
            // with all rooms available.
            int ocupadas[] = new int[days];
            int disponibles[] = new int[days];

            // This empty first header cell sits above the column of row labels.
            dayArray.add("");
            StringBuilder chartData = new StringBuilder();
            // chartData accumulates a JavaScript object literal named data; only the shown days
            // get labels.
            chartData.append("var data= { labels: [");
            for(int i=1;i<=days;i++) {
                if(i <= daysToShow){
                    dayArray.add(String.valueOf(i));
                    if(i > 1)   chartData.append(",");
                    chartData.append(String.format("\"%d\"", i));
                }
                ocupadas[i-1] = 0;
                disponibles[i-1] = totalHabitaciones;
            }
            chartData.append("], ");

            SimpleDateFormat compareFormat = new SimpleDateFormat("yyyyMMdd");
            List ocupacion = new ArrayList<>();
            data.rpt_ocupacionMensual(_date, ocupacion);
            // dMax bounds every row loop in the FX-thread block.
            int dMax = daysToShow;

            for(Object o : ocupacion) {
                TableItem ti = (TableItem)o;
                Date stayDay = ti.fechaRegistro;
                Date stayEnd;
                // When CustomBoolean1 is set, the stay ends at fechaEdicion; otherwise it counts
                // as still open until lastDate.
                if(ti.CustomBoolean1)   stayEnd = ti.fechaEdicion;
                else     stayEnd =lastDate;

                //Estas en la habitacion y no han hecho checkout o ha hecho pero registrado
                do {
                    // Each pass counts one day that falls in the chosen month, then steps one day
                    // ahead. The loop stops on reaching stayEnd's calendar day or passing it, so
                    // the arrival day is always counted and the end day is not. For example,
                    // arrival on the 3rd at 14:00 and end on the 5th at 10:00 counts the 3rd and
                    // 4th. Days in other months are skipped by the month check.
                    calendar.setTime(stayDay);
                    if(calendar.get(Calendar.MONTH)+1 == mes && calendar.get(Calendar.DAY_OF_MONTH) <= days) {
                        ocupadas[calendar.get(Calendar.DAY_OF_MONTH)-1]++;
                        disponibles[calendar.get(Calendar.DAY_OF_MONTH)-1]--;
                    }
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    stayDay = calendar.getTime();
                } while(!compareFormat.format(stayDay).equalsIgnoreCase(compareFormat.format(stayEnd))
                        && (stayDay.getTime() <= stayEnd.getTime()));
            }
            
            // Building the report touches the JavaFX viewer, so it runs on the FX thread. After
            // the background task hands over, only this block uses dayArray and chartData.
            Platform.runLater(() -> {
                // Small cells, so that every day of the month fits a landscape page.
                report.addHTML("<style type=\"text/css\">.dias TH, .dias TD, .dias FONT { font-size: 8px; padding: 1px; }</style><div class=\"dias\">");
                report.beginTableWithHeader(dayArray,true);
                chartData.append(" datasets: [ {");
                chartData.append(String.format("label: \"%s\", ", Util.getLangString("lbl_ocupada")));
                chartData.append(String.format("fillColor: \"%s\", ", Util.getColorRGBForHTML(data.colorOcupada)));
                chartData.append("data: [");

                // dayArray is reused for each row: it is cleared, the row label goes first, then
                // dMax values.
                dayArray.clear();
                dayArray.add(Util.getLangString("lbl_ocupada"));
                for(int k=0;k<dMax;k++) {
                        dayArray.add(String.valueOf(ocupadas[k]));
                        if(k > 0)   chartData.append(",");
                        chartData.append(String.valueOf(ocupadas[k])); //Para el grafico 
                }
                report.addTableRowWithData(dayArray);

                chartData.append("]}, {");
                chartData.append(String.format("label: \"%s\", ", Util.getLangString("lbl_disponible")));
                chartData.append(String.format("fillColor: \"%s\", ", Util.getColorRGBForHTML(data.colorDisponible)));
                chartData.append("data: [");

                dayArray.clear();
                dayArray.add(Util.getLangString("lbl_disponible"));
                for(int k=0;k<dMax;k++) {
                        dayArray.add(String.valueOf(disponibles[k]));
                        if(k > 0)   chartData.append(",");
                        chartData.append(String.valueOf(disponibles[k])); //Para el grafico 
                }
                report.addTableRowWithData(dayArray);
                
                chartData.append("]}]}; ");

                dayArray.clear();
                dayArray.add(Util.getLangString("lbl_total"));
                // Each occupied count was paired with one decrement of available, so each day's
                // total equals the room count.
                for(int k=0;k<dMax;k++)
                        dayArray.add(String.format("<strong>%s</strong>",
                                String.valueOf(disponibles[k] + ocupadas[k])));
                report.addTableRowWithData(dayArray);

                dayArray.clear();                    
                dayArray.add("%");

                // Occupancy percentage per day, e.g. 6 occupied out of 20 gives 30. The %% prints
                // a literal percent sign.
                for(int k=0;k<dMax;k++)
                        dayArray.add(String.format("<font size=\"1\">%s%%</font>",
                                Util.getSTNumberFormat((ocupadas[k] * 100.0) / (ocupadas[k]+disponibles[k]))));
                report.addTableRowWithData(dayArray);

                report.endTable();
                report.addHTML("</div>");

                //Grafico
                report.addLineBreak();
                report.addLineBreak();

                // The script looks up this canvas by the id graph.
                report.addCanvas("graph", 800, 200);

                StringBuilder script = new StringBuilder();

                report.openScript();
                
                // The chart is drawn inside loaded(); the data object written by chartData is what
                // the Bar call receives.
                report.openJSFunction("loaded()");
                
                report.addHTML(chartData.toString());

                //Draw the graph
                report.addHTML("var cv=document.getElementById(\"graph\");");
                report.addHTML("var ctx = cv.getContext(\"2d\");\r\n");
                report.addHTML("var myNewChart = new Chart(ctx).Bar(data, { scaleShowGridLines: true, scaleGridLineColor: \"rgba(120,120,120,1)\", scaleGridLineWidth: 0.5 });");
                
                report.closeJSFunction();
                
                report.closeScript();
                
                // The report is closed with the contents of the script builder.
                report.endReport(script.toString());
            });
        });
        executor.shutdown();
    }

    @FXML private void printButtonClicked(){
        report.print(orientationButton.isSelected());
    }
}
