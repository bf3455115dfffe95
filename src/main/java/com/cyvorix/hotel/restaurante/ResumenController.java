/*
 * Shows a daily restaurant summary. It lists 15 days, ending with the current day, and selecting a
 * day fills three charts: a pie of the top ten products, a bar chart of products per user and a
 * line chart of products per hour. Each loader turns the chosen day into a range from the first
 * hour to the last hour using the shared Util.calendar, so the loaders run one after another
 * rather than concurrently. showDateList selects the last day at start, which loads the current
 * day's charts.
 */
package com.cyvorix.hotel.restaurante;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Producto;
import com.cyvorix.hotel.db.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class ResumenController extends AnchorPane {
    @FXML ListView<ListItem.DateItem> dateList;
    @FXML PieChart top10ProductosChart;
    @FXML BarChart usuariosChart;
    @FXML LineChart horaChart;

    public ResumenController() {
        if (Util.loadFXML(this, "Resumen.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        ListViewHelper<ListItem.DateItem> lvwDates = new ListViewHelper<>(dateList);
        lvwDates.setSelectionListener(_itemData -> {
            loadTop10Productos(_itemData.fecha);
            loadUsuariosResumen(_itemData.fecha);
            loadHoraResumen(_itemData.fecha);
        });

        showDateList();
    }

    private void loadTop10Productos(Date _fecha) {
        // The shared calendar is reset from the given date each time, because the earlier loader
        // has moved it to the last hour.
        Util.calendar.setTime(_fecha);
        Util.setCalendarToFirstHour();
        Date desde = Util.calendar.getTime();
        Util.setCalendarToLastHour();
        Date hasta = Util.calendar.getTime();
        List<Producto> productos = new ArrayList<>();
        data.rpt_Top10ProductosMasVendidos(desde, hasta, productos);

        ObservableList<PieChart.Data> dt = FXCollections.observableArrayList();
        for (Producto p : productos) {
            // Each slice is labelled with the product name and its quantity on two lines, and
            // sized by that quantity.
            dt.add(new PieChart.Data(String.format("%s\r\n%d", p.nombreProducto, p.cantidad), p.cantidad));
        }
        top10ProductosChart.setData(dt);
    }

    private void loadUsuariosResumen(Date _fecha) {
        Util.calendar.setTime(_fecha);
        Util.setCalendarToFirstHour();
        Date desde = Util.calendar.getTime();
        Util.setCalendarToLastHour();
        Date hasta = Util.calendar.getTime();
        List<ListItem> usuarios = new ArrayList<>();
        data.rpt_ProductosRestaurantePorUsuario(desde, hasta, usuarios);

        ObservableList<XYChart.Series> dt = FXCollections.observableArrayList();
        XYChart.Series<String, Number> serie = new XYChart.Series<>();
        for (ListItem i : usuarios) {
            // In this report each ListItem carries the user name in nombre and the count in
            // codigo.
            serie.getData().add(new XYChart.Data(i.nombre, i.codigo));
        }
        dt.add(serie);
        usuariosChart.setData(dt);
    }

    private void loadHoraResumen(Date _fecha) {
        Util.calendar.setTime(_fecha);
        Util.setCalendarToFirstHour();
        Date desde = Util.calendar.getTime();
        Util.setCalendarToLastHour();
        Date hasta = Util.calendar.getTime();
        List<Producto> productos = new ArrayList<>();
        data.rpt_ProductosVendidosPorHora(desde, hasta, productos);

        ObservableList<XYChart.Series> dt = FXCollections.observableArrayList();
        XYChart.Series<String, Number> serie = null;
        String nombreProducto = "";
        int hora = 0;
        // codProducto carries the hour of day in this report
        for (Producto p : productos) {
            // Rows are expected grouped by product and ordered by hour. A change of name, compared
            // ignoring case, starts a new series, so a product that appears again later gets a
            // second series.
            if (!nombreProducto.equalsIgnoreCase(p.nombreProducto)) {
                hora = 0;
                nombreProducto = p.nombreProducto;
                serie = new XYChart.Series<>();
                serie.setName(nombreProducto);
                dt.add(serie);
            }
            // Missing hours are filled with zeros. For a product with rows at hours 3 and 6, the
            // first row adds 12am, 1am and 2am as 0 and then 3am. The next row adds 4am and 5am as
            // 0 and then 6am. Hours after the last row are not filled.
            if (hora + 1 < p.codProducto) {
                for (int i = serie.getData().isEmpty() ? hora : hora + 1; i < p.codProducto; i++) {
                    serie.getData().add(new XYChart.Data(getHora(i), 0));
                }
            }
            serie.getData().add(new XYChart.Data(getHora(p.codProducto), p.cantidad));
            hora = p.codProducto;
        }
        horaChart.setData(dt);
    }

    /**
     * Converts an hour from 0 to 23 into a 12-hour label, for example 0 gives 12am, 12 gives 12pm
     * and 13 gives 1pm.
     */
    private String getHora(int _hora) {
        String h = "";
        if (_hora == 0) h = "12am";
        else if (_hora < 12) {
            h = String.format("%dam", _hora);
        } else if (_hora == 12) {
            h = "12pm";
        } else {
            h = String.format("%dpm", _hora - 12);
        }
        return h;
    }

    private void showDateList() {
        ObservableList<ListItem.DateItem> fechas = FXCollections.observableArrayList();
        Util.calendar.setTime(new Date());
        // Starts 14 days back, so the 15 entries end with the current day. Each entry keeps the
        // current time of day, and the loaders normalize it to a whole-day range.
        Util.calendar.add(Calendar.DATE, -14);
        Date fecha = Util.calendar.getTime();
        for (int i = 0; i < 15; i++) {
            fechas.add(new ListItem.DateItem(fecha));
            Util.calendar.setTime(fecha);
            Util.calendar.add(Calendar.DATE, 1);
            fecha = Util.calendar.getTime();
        }
        dateList.setItems(fechas);
        // Selecting the last day fires the selection listener and loads today's charts; scrollTo
        // keeps that entry in view.
        dateList.getSelectionModel().selectLast();
        dateList.scrollTo(fechas.size() - 1);
    }
}
