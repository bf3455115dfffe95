/*
 * Shows the current state of every room: a table with each room's name, type, location and status,
 * followed by a bar chart counting rooms per type and status. One pass over the room list writes
 * the rows and tallies per-type counts. Those counts later become the chart's data object inside
 * the loaded() function that the page calls on load. The report is built once when the pane is
 * created, and the print button prints it, in landscape when the check box is selected.
 */
package com.cyvorix.hotel.reportes;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Habitacion;
import com.cyvorix.hotel.db.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;

public class SituacionActualController extends  AnchorPane {

    @FXML ReportViewerController reportViewer;
    @FXML CheckBox orientationButton;

    public SituacionActualController() {

        if(Util.loadFXML(this,"SituacionActual.fxml"))
            initializeUI();

    }

    private void initializeUI() {

        loadSituacionActual();

    }

    @FXML
    private void printButtonClicked() {

        reportViewer.print(orientationButton.isSelected());

    }

    private void loadSituacionActual() {

        reportViewer.startReport(Util.getLangString("mnu_situacion_actual"),null,true);

        reportViewer.beginTableWithHeader(
                Arrays.asList(Util.getLangString("lbl_habitacion"),Util.getLangString("lbl_tipo"),
                        Util.getLangString("lbl_ubicacion"),Util.getLangString("lbl_estado"))
                ,true);

        ObservableList<Habitacion> habitaciones= FXCollections.observableArrayList();

        data.getHabitaciones(habitaciones);

        List<rptHabitacionResumen> resumen= new ArrayList<>();
        int index=0;

        for(Habitacion h : habitaciones) {

            reportViewer.addTableRowWithData(
                    Arrays.asList(h.nombreHabitacion,h.nombreTipo,h.nombreUbicacion,h.getNombreStatus())
            );

            // indexOf matches by codTipo through the equals override, so rooms of one type share
            // one summary entry, kept in first-seen order. codStatus must be 1 to 4 to index
            // totales; two type-3 rooms with status 1 and 2 give one entry with totales [1,1,0,0].
            index=resumen.indexOf(new rptHabitacionResumen(h.codTipo));

            if(index!=-1) {

                rptHabitacionResumen rItem= resumen.get(index);
                rItem.totales[h.codStatus-1]++;

            } else {

                rptHabitacionResumen rItem= new rptHabitacionResumen(h.codTipo);

                rItem.nombreTipo= h.nombreTipo;
                rItem.totales[h.codStatus-1]++;
                resumen.add(rItem);
            }

        }

        reportViewer.endTable();

        reportViewer.addLineBreak();

        StringBuilder chartData= new StringBuilder();

        // BUILD CHART DATA
        // --------------------------------------------------------------------------------------------------------

        chartData.append("var data= { labels: [");

        // Labels follow the order of resumen, so position j in every dataset below lines up with
        // type j.
        for(int i=0;i<resumen.size();i++) {

            rptHabitacionResumen rItem= resumen.get(i);

            if(i>0)
                chartData.append(", ");

            chartData.append(String.format("\"%s\"",rItem.nombreTipo));
        }

        chartData.append("], datasets: [");

        // One dataset per status 1 to 4, each filled with that status's configured colour; i=3
        // takes the inactive colour.
        for(int i=0;i<4;i++) {

            if(i>0) chartData.append(", ");

            chartData.append(String.format("{ label : \"%s\", ",Util.getNombreHabitacionStatus(i+1)));
            chartData.append("fillColor: \"");

            switch(i) {

                case 0:
                    chartData.append(Util.getColorRGBForHTML(data.colorDisponible));
                    break;
                case 1:
                    chartData.append(Util.getColorRGBForHTML(data.colorOcupada));
                    break;
                case 2:
                    chartData.append(Util.getColorRGBForHTML(data.colorRequiereLimpieza));
                    break;
                default:
                    chartData.append(Util.getColorRGBForHTML(data.colorInactiva));
                    break;

            }

            chartData.append("\", data: [");

            // Dataset i holds totales[i] of each type: data: [1,0] means the first type has one
            // room in this status and the second has none.
            for(int j=0;j<resumen.size();j++) {

                rptHabitacionResumen rItem= resumen.get(j);

                if(j>0) chartData.append(",");

                chartData.append(String.valueOf(rItem.totales[i]));
            }

            chartData.append("]}");

        }

        chartData.append("]}; ");

        // --------------------------------------------------------------------------------------------------------

        System.out.println(chartData.toString());

        // The canvas id matches the getElementById lookup below. The drawing runs in loaded()
        // after the page loads, when the canvas exists.
        reportViewer.addCanvas("graph",500,200);

        StringBuilder script= new StringBuilder();

        reportViewer.openScript();
        reportViewer.openJSFunction("loaded()");
        reportViewer.addHTML(chartData.toString());

        reportViewer.addHTML("var cv=document.getElementById(\"graph\");");
        reportViewer.addHTML("var ctx = cv.getContext(\"2d\");\r\n");
        reportViewer.addHTML("var myNewChart = new Chart(ctx).Bar(data, { scaleShowGridLines: true, scaleGridLineColor: \"rgba(120,120,120,1)\", scaleGridLineWidth: 0.5 });");

        reportViewer.closeJSFunction();

        reportViewer.closeScript();

        reportViewer.endReport(script.toString());

    }

    /**
     * Per-type tally in which totales[s-1] counts the rooms with status s.
     */
    private class rptHabitacionResumen {

        public int codTipo;
        public String nombreTipo;
        public int[] totales= new int[4];


        public rptHabitacionResumen() { }

        public rptHabitacionResumen(int _tipo) {
            codTipo= _tipo;
        }

        /**
         * Equality looks only at codTipo, which lets indexOf find an existing entry from a probe
         * built with the type alone.
         */
        @Override
        public boolean equals(Object o) {

            if(o==null) return false;
            return ((rptHabitacionResumen)o).codTipo==codTipo;

        }

    }

}
