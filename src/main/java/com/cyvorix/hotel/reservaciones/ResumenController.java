/*
 * Draws a month grid of reservations, with room rows on the left, day headers on top and one bar
 * per reservation placed by room and by entry and exit times. Four filter lists (type, rate,
 * location, service) each begin with an "all" entry of code 0. Changing type or location rebuilds
 * the room rows and the grid, changing rate or service rebuilds only the grid, and changing the
 * month rebuilds the day headers and the grid. Rows are 50 px high and day columns dayWidth wide,
 * and scrolling the grid moves the room list and day header with it so the three stay aligned.
 * Clicking a bar opens the reservation's detail view, which reloads the grid after a deletion.
 */
package com.cyvorix.hotel.reservaciones;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.MonthPickerController;
import com.cyvorix.hotel.db.Habitacion;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Reservacion;
import com.cyvorix.hotel.db.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

public class ResumenController extends AnchorPane {
    @FXML ListView<ListItem> tiposList;
    @FXML ListView<ListItem> tarifasList;
    @FXML ListView<ListItem> ubicacionesList;
    @FXML ListView<ListItem> serviciosList;
    @FXML AnchorPane habitacionesPane;
    @FXML HBox daysBox;
    @FXML AnchorPane reservacionesPane;
    @FXML MonthPickerController monthPicker;
    @FXML ScrollPane habitacionesScroller;
    @FXML ScrollPane reservacionesScroller;
    @FXML ScrollPane daysScroller;

    /**
     * Number of room rows from the last loadHabitaciones; loadLines uses it to size the grid
     * lines.
     */
    private int habitacionesCount = 0;
    /**
     * Created on the first loadDays call and reused afterwards.
     */
    private SimpleDateFormat weekday = null;
    /**
     * Width in pixels of one day column; the grid is dayWidth times the days in the month.
     */
    private final double dayWidth = 46;

    public ResumenController() {
        if (Util.loadFXML(this, "Resumen.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        monthPicker.setDateSelectionListener(_date -> {
            // loadDays only appends, so the old headers are cleared before the new month's are
            // added.
            daysBox.getChildren().clear();
            loadDays();
            loadReservaciones();
        });

        // If this triggers the month listener, loadReservaciones returns at its null check,
        // because the filter lists are filled only afterwards.
        monthPicker.loadToday();

        loadAllTipos();
        loadAllTarifas();
        loadAllUbicaciones();
        loadAllServicios();

        loadHabitaciones();

        // These listeners are added after every list has selected its first item, so the initial
        // selection causes no loads; the explicit calls here and at the end cover the first view.
        tiposList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            loadHabitaciones();
            loadReservaciones();
        });
        ubicacionesList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            loadHabitaciones();
            loadReservaciones();
        });
        tarifasList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // A null selection is ignored so that no reload happens when the selection is cleared.
            if (newValue == null) return;
            loadReservaciones();
        });
        serviciosList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) return;
            loadReservaciones();
        });

        // Only the grid drives the others: its vertical scroll is copied to the room list and its
        // horizontal scroll to the day header.
        reservacionesScroller.vvalueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) return;
            habitacionesScroller.setVvalue(newValue.doubleValue());
        });

        reservacionesScroller.hvalueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) return;
            daysScroller.setHvalue(newValue.doubleValue());
        });

        loadReservaciones();
    }

    private void loadAllTipos() {
        ObservableList<ListItem> array = FXCollections.observableArrayList();
        // The code-0 "all" entry goes first, so selectFirst picks it ahead of the query results.
        array.add(new ListItem(0, Util.getLangString("lbl_todos")));

        data.getIntStringFieldList("select codtipo, nombretipo from tiposhabitacion order by nombretipo", array);

        tiposList.setItems(array);
        tiposList.getSelectionModel().selectFirst();
    }

    private void loadAllTarifas() {
        ObservableList<ListItem> array = FXCollections.observableArrayList();
        array.add(new ListItem(0, Util.getLangString("lbl_todas")));

        data.getIntStringFieldList("select codtarifa, nombretarifa from tarifas order by nombretarifa", array);

        tarifasList.setItems(array);
        tarifasList.getSelectionModel().selectFirst();
    }

    private void loadAllUbicaciones() {
        ObservableList<ListItem> array = FXCollections.observableArrayList();
        array.add(new ListItem(0, Util.getLangString("lbl_todas")));

        data.getIntStringFieldList("select codubicacion, nombreubicacion from ubicaciones order by nombreubicacion", array);

        ubicacionesList.setItems(array);
        ubicacionesList.getSelectionModel().selectFirst();
    }

    private void loadAllServicios() {
        ObservableList<ListItem> array = FXCollections.observableArrayList();
        array.add(new ListItem(0, Util.getLangString("lbl_todos")));

        data.getIntStringFieldList("select codservicio, nombreservicio from servicios order by nombreservicio", array);

        serviciosList.setItems(array);
        serviciosList.getSelectionModel().selectFirst();
    }

    @FXML
    private void searchButtonClicked() {
        EslyHotel.wrapper.loadSubController(new BuscarReservacionesController(), new ControlUserData(300, Util.getLangString("mnu_reservaciones"), 304, Util.getLangString("lbl_buscar"), 1));
    }

    /**
     * Each room gets a row at top = 50 × index, stretched to the pane's width; getHabitacionIndex
     * depends on this child order matching the row position.
     */
    private void loadHabitaciones() {
        ListItem tipo = tiposList.getSelectionModel().getSelectedItem();
        ListItem ubicacion = ubicacionesList.getSelectionModel().getSelectedItem();

        if (tipo == null || ubicacion == null)
            return;

        ObservableList<Habitacion> habitaciones = FXCollections.observableArrayList();
        data.getHabitacionesByTipoUbicacion(tipo.codigo, ubicacion.codigo, habitaciones);

        habitacionesPane.getChildren().clear();

        double top = 0;
        for (int i = 0; i < habitaciones.size(); i++) {
            HabitacionListItemController item = new HabitacionListItemController();

            item.setHabitacion(habitaciones.get(i));

            habitacionesPane.getChildren().add(item);
            AnchorPane.setTopAnchor(item, top);
            AnchorPane.setLeftAnchor(item, 0.0);
            AnchorPane.setRightAnchor(item, 0.0);

            top += 50;
        }

        // Recorded after the rows are built, so it always matches the children of
        // habitacionesPane.
        habitacionesCount = habitaciones.size();
    }

    private void loadDays() {
        Util.calendar.setTime(monthPicker.getCurrentMonth());
        // For example, a 28-day February gives 28 headers and a grid width of 28 × 46 = 1288.
        int d = Util.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (weekday == null) weekday = new SimpleDateFormat("EE");

        for (int i = 1; i <= d; i++) {
            DayHeaderController day = new DayHeaderController();

            // This moves the shared Util.calendar through the month, so it ends on the last day;
            // later code resets it with setTime before reading it.
            Util.calendar.set(Calendar.DAY_OF_MONTH, i);
            Date dia = Util.calendar.getTime();

            day.weekDayLabel.setText(weekday.format(dia).toUpperCase());
            day.dayLabel.setText(String.valueOf(i));

            daysBox.getChildren().add(day);
        }

        reservacionesPane.setPrefWidth(dayWidth * d);
    }

    /**
     * Draws one horizontal line per room at 49, 99, …, just above each row's bottom edge, then one
     * vertical line per day header at 46, 92, …, each as tall as all room rows (rooms × 50).
     */
    private void loadLines() {
        double top = 49;

        for (int i = 0; i < habitacionesCount; i++) {
            Region r = new Region();

            r.setStyle("-fx-background-color: #BFBFBF;");
            r.setPrefHeight(0.5);
            r.setPrefWidth(reservacionesPane.getPrefWidth());
            r.setDisable(true);

            reservacionesPane.getChildren().add(r);
            AnchorPane.setLeftAnchor(r, 0.0);
            AnchorPane.setRightAnchor(r, 0.0);
            AnchorPane.setTopAnchor(r, top);

            top += 50;
        }

        double left = dayWidth;

        for (int i = 0; i < daysBox.getChildren().size(); i++) {
            Region r = new Region();

            r.setStyle("-fx-background-color: #BFBFBF;");
            r.setPrefWidth(0.5);
            r.setPrefHeight(habitacionesCount * 50.0);
            r.setDisable(true);

            reservacionesPane.getChildren().add(r);
            AnchorPane.setLeftAnchor(r, left);
            AnchorPane.setTopAnchor(r, 0.0);

            left += dayWidth;
        }
    }

    private void loadReservaciones() {
        ListItem tipo = tiposList.getSelectionModel().getSelectedItem();
        ListItem ubicacion = ubicacionesList.getSelectionModel().getSelectedItem();
        ListItem tarifa = tarifasList.getSelectionModel().getSelectedItem();
        ListItem servicio = serviciosList.getSelectionModel().getSelectedItem();

        if (tipo == null || ubicacion == null || tarifa == null || servicio == null) {
            return;
        }

        // The lines go in before the bars, so the bars, added later, are drawn above them.
        reservacionesPane.getChildren().clear();

        loadLines();

        List<Reservacion> reservaciones = new ArrayList<>();

        data.getReservacionesResumen(tipo.codigo, ubicacion.codigo, tarifa.codigo, servicio.codigo, monthPicker.getCurrentMonth(), reservaciones);

        Util.calendar.setTime(monthPicker.getCurrentMonth());
        int currentMonthNumber = Util.calendar.get(Calendar.MONTH);

        for (int i = 0; i < reservaciones.size(); i++) {
            Reservacion r = reservaciones.get(i);

            // Reservations whose room is not among the rows shown by the current filters are
            // skipped.
            int habitacionIndex = getHabitacionIndex(r.codHabitacion);

            if (habitacionIndex == -1) continue;

            ReservacionItemController item = new ReservacionItemController();

            int tempReservacion = r.codReservacion;
            item.setOnAction(event -> loadInfoReservacion(tempReservacion));

            // The night count shown on the bar, taken from the entry and exit dates.
            int dias = Util.getNochesFromInterval(r.fechaEntrada, r.fechaSalida);

            item.loadDetails(r.codReservacion, dias, r.huespedCount, r.status);

            // Offset within the day column follows the hour of the day
            Util.calendar.setTime(r.fechaEntrada);
            int month1 = Util.calendar.get(Calendar.MONTH);
            int year1 = Util.calendar.get(Calendar.YEAR);
            double left;

            // An entry on the 5th at 14:00 gives 4 × 46 + 14 × 46 / 24 ≈ 210.83; an entry in
            // another month starts the bar at the grid's left edge.
            if (month1 == currentMonthNumber) {
                left = Util.calendar.get(Calendar.DAY_OF_MONTH) * dayWidth - dayWidth;
                left += (Util.calendar.get(Calendar.HOUR_OF_DAY) * dayWidth / 24.0);
            } else
                left = 0.0;

            Util.calendar.setTime(r.fechaSalida);
            int month2 = Util.calendar.get(Calendar.MONTH);
            int year2 = Util.calendar.get(Calendar.YEAR);
            // An exit in a later month runs the bar to the end of the shown month.
            double right = reservacionesPane.getPrefWidth();
            if (month2 == currentMonthNumber) {
                // An exit on the 8th at 12:00 gives 7 × 46 + 23 = 345, so with the entry above the
                // width is 345 − 210.83 ≈ 134.17.
                right = Util.calendar.get(Calendar.DAY_OF_MONTH) * dayWidth - dayWidth;
                right += (Util.calendar.get(Calendar.HOUR_OF_DAY) * dayWidth / 24.0);
            }

            double width = right - left;

            // A zero or negative width, for example entry and exit in the same hour, becomes 1
            // when the entry's month and year are not below the exit's, so the bar stays visible;
            // otherwise the bar runs from left to the end of the grid.
            if (width <= 0) {
                if (month1 >= month2 && year1 >= year2)
                    width = 1;
                else
                    width = reservacionesPane.getPrefWidth() - left;
            }

            item.setPrefWidth(width);

            reservacionesPane.getChildren().add(item);
            // The bar shares its room row's top, row index × 50.
            AnchorPane.setTopAnchor(item, habitacionIndex * 50.0);
            AnchorPane.setLeftAnchor(item, left);
        }
    }

    private void loadInfoReservacion(int _codReservacion) {
        InfoReservacionController info = new InfoReservacionController(_codReservacion);

        // After a deletion from the detail view, the grid reloads so the removed bar disappears.
        info.setUpdateListener(_id -> loadReservaciones());

        EslyHotel.wrapper.loadSubController(info, new ControlUserData(300, Util.getLangString("lbl_reservacion"), 304, String.valueOf(_codReservacion), 1));
    }

    /**
     * Linear search of the room rows by room code, returning the child index (the row number) or
     * -1; the cast holds because loadHabitaciones adds only HabitacionListItemController children.
     */
    private int getHabitacionIndex(int _codHabitacion) {
        int result = -1;

        for (int i = 0; i < habitacionesPane.getChildren().size(); i++) {
            HabitacionListItemController item = (HabitacionListItemController) habitacionesPane.getChildren().get(i);

            if (item.codHabitacion == _codHabitacion) {
                result = i;
                break;
            }
        }

        return result;
    }
}
