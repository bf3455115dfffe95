/*
 * Draws a month-by-room occupancy chart. Rooms filtered by type and location fill a left column of
 * 50 px rows, day headers 46 px wide fill a top row, and reservation or stay bars sit in a grid
 * pane by room row and date. The constructor loads the filter lists, rooms and view options,
 * attaches listeners, then loads today's month in the month picker; month, filter and option
 * changes all lead into dashboardSelector, which clears and redraws the grid. Layout rests on
 * shared state: the child order of habitacionesPane gives each room's row, and the preferred width
 * of dashboardPane, set by loadDays, bounds the lines and bars. Clicking a bar fills a side panel,
 * whose button opens a full view that redraws the grid when it reports changes.
 */
package com.cyvorix.hotel.inicio;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.InfoEstadiaBoxController;
import com.cyvorix.hotel.controls.InfoGridBoxController;
import com.cyvorix.hotel.controls.InfoReservacionBoxController;
import com.cyvorix.hotel.controls.MonthPickerController;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.Habitacion;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Reservacion;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.operaciones.InfoEstadiaController;
import com.cyvorix.hotel.reservaciones.DayHeaderController;
import com.cyvorix.hotel.reservaciones.HabitacionListItemController;
import com.cyvorix.hotel.reservaciones.InfoReservacionController;
import com.cyvorix.hotel.reservaciones.ReservacionItemController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.animation.TranslateTransition;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Accordion;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Acts as its own root node: the FXML is loaded into this AnchorPane, and the injected fields
 * below can only be used once that load succeeds.
 */
public class DashboardController extends AnchorPane {

    @FXML
    Label optionsLabel;
    @FXML
    ListView<ListItem> tiposList;
    @FXML
    ListView<ListItem> tarifasList;
    @FXML
    ListView<ListItem> ubicacionesList;
    @FXML
    ListView<ListItem> serviciosList;
    @FXML
    AnchorPane mainContainer;
    @FXML
    Accordion accordion;
    @FXML
    ComboBox<ListItem> optionsBox;
    @FXML
    MonthPickerController monthPicker;
    @FXML
    AnchorPane habitacionesPane;
    @FXML
    HBox daysBox;
    @FXML
    AnchorPane dashboardPane;
    @FXML
    ScrollPane dashboardScroller;
    @FXML
    ScrollPane daysScroller;
    @FXML
    ScrollPane habitacionesScroller;
    @FXML
    InfoReservacionBoxController infoReservacionBox;
    @FXML
    InfoEstadiaBoxController infoEstadiaBox;
    @FXML
    AnchorPane estadiaBox;
    @FXML
    AnchorPane reservacionBox;
    @FXML
    VBox detailsBox;
    @FXML
    InfoGridBoxController infoGrid;

    /**
     * Built on the first menu click and reused for every later open or close.
     */
    private TranslateTransition menuAnimation;
    /**
     * Flips only when a slide finishes, so it tells which way the next click moves the container.
     */
    private boolean isMenuOpen = false;
    /**
     * Number of room rows from the last loadHabitaciones; loadLines draws this many horizontal
     * rules and makes each vertical rule this many times 50 px tall.
     */
    private int habitacionesCount = 0;
    private SimpleDateFormat weekday = null;
    /**
     * Pixels per day column; bar positions, grid rules and the grid pane's width all scale by it.
     */
    private final double dayWidth = 46;

    public DashboardController() {
        // initializeUI dereferences the injected fields, so it runs only when loadFXML reports
        // success.
        if (Util.loadFXML(this, "Dashboard.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        infoReservacionBox.paneWidth = 300;
        infoEstadiaBox.paneWidth = 300;
        // loadDays must run before dashboardSelector, because it sets the grid pane width that
        // loadLines and the bar clipping read.
        monthPicker.setDateSelectionListener(_date -> {
            loadDays();
            dashboardSelector();
        });
        // Each list selects its first item before any listener is attached, so loading fires no
        // redraws; that is why loadHabitaciones is called explicitly here.
        loadAllTipos();
        loadAllTarifas();
        loadAllUbicaciones();
        loadAllServicios();
        loadHabitaciones();
        loadOptions();
        // Type and location decide which rooms are rows, so they rebuild the room column before
        // redrawing; rate and service only filter the bars. A null selection makes both called
        // methods return early.
        tiposList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            loadHabitaciones();
            dashboardSelector();
        });
        ubicacionesList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            loadHabitaciones();
            dashboardSelector();
        });
        tarifasList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                return;
            }
            dashboardSelector();
        });
        serviciosList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                return;
            }
            dashboardSelector();
        });
        optionsBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                return;
            }
            dashboardSelector();
        });
        // The room column follows the grid's vertical scroll and the day header follows its
        // horizontal scroll, so labels stay lined up with the bars.
        dashboardScroller.vvalueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                return;
            }
            habitacionesScroller.setVvalue(newValue.doubleValue());
        });
        dashboardScroller.hvalueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                return;
            }
            daysScroller.setHvalue(newValue.doubleValue());
        });
        // Comes last so that the date selection listener registered above is already in place when
        // today's month is loaded.
        monthPicker.loadToday();
    }

    /**
     * Rebuilds the room column, stacking one item every 50 px so the child at index i sits at top
     * i*50; getHabitacionIndex and the bar placement rely on that order. If either selection is
     * null it returns and the old rows stay.
     */
    private void loadHabitaciones() {
        ListItem tipo = tiposList.getSelectionModel().getSelectedItem();
        ListItem ubicacion = ubicacionesList.getSelectionModel().getSelectedItem();
        if (tipo == null || ubicacion == null) {
            return;
        }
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
        // Kept for loadLines, which draws one row rule per room.
        habitacionesCount = habitaciones.size();
    }

    /**
     * Redraws the whole grid, but only when all four filters have a selection; otherwise nothing
     * changes. It refreshes the details grid, clears the bars and draws the grid rules first, so
     * bars added afterwards lie above them. It then loads reservations for option code 1 and stays
     * for any other code.
     */
    private void dashboardSelector() {
        ListItem tipo = tiposList.getSelectionModel().getSelectedItem();
        ListItem ubicacion = ubicacionesList.getSelectionModel().getSelectedItem();
        ListItem tarifa = tarifasList.getSelectionModel().getSelectedItem();
        ListItem servicio = serviciosList.getSelectionModel().getSelectedItem();
        if (tipo == null || ubicacion == null || tarifa == null || servicio == null) {
            return;
        }
        hidePanels();
        infoGrid.resetGrid();
        infoGrid.addProperty(Util.getLangString("lbl_tipo"), tipo.nombre);
        infoGrid.addProperty(Util.getLangString("lbl_tarifa"), tarifa.nombre);
        infoGrid.addProperty(Util.getLangString("lbl_ubicacion"), ubicacion.nombre);
        infoGrid.addProperty(Util.getLangString("lbl_servicio"), servicio.nombre);
        detailsBox.setVisible(true);
        // Removes the old rules as well as the old bars; loadLines puts the rules back.
        dashboardPane.getChildren().clear();
        loadLines();
        ListItem option = optionsBox.getSelectionModel().getSelectedItem();
        // With neither permission the box has no option, and the grid gets no bars.
        if (option == null) {
            return;
        }
        if (option.codigo == 1) { //Reservaciones
            loadReservaciones(tipo.codigo, ubicacion.codigo, tarifa.codigo, servicio.codigo);
        } else {  //Ocupadas
            loadEstadias(tipo.codigo, ubicacion.codigo, tarifa.codigo, servicio.codigo);
        }
    }

    /**
     * Same details refresh as the start of dashboardSelector, without clearing or redrawing the
     * grid; the menu button uses it so the panel shows the current filters.
     */
    private void updateSelectedOptions() {
        ListItem tipo = tiposList.getSelectionModel().getSelectedItem();
        ListItem ubicacion = ubicacionesList.getSelectionModel().getSelectedItem();
        ListItem tarifa = tarifasList.getSelectionModel().getSelectedItem();
        ListItem servicio = serviciosList.getSelectionModel().getSelectedItem();
        if (tipo == null || ubicacion == null || tarifa == null || servicio == null) {
            return;
        }
        hidePanels();
        infoGrid.resetGrid();
        infoGrid.addProperty(Util.getLangString("lbl_tipo"), tipo.nombre);
        infoGrid.addProperty(Util.getLangString("lbl_tarifa"), tarifa.nombre);
        infoGrid.addProperty(Util.getLangString("lbl_ubicacion"), ubicacion.nombre);
        infoGrid.addProperty(Util.getLangString("lbl_servicio"), servicio.nombre);
        detailsBox.setVisible(true);
    }

    /**
     * Adds one bar per reservation returned for the filters and the shown month, skipping any
     * whose room has no row under the current type and location. Each bar sits at top
     * habitacionIndex*50 and spans from entry to exit in day columns, with the hour adding a
     * fraction of a column.
     */
    private void loadReservaciones(int _codTipo, int _codUbicacion, int _codTarifa, int _codServicio) {
        List<Reservacion> reservaciones = new ArrayList<>();
        data.getReservacionesResumen(_codTipo, _codUbicacion, _codTarifa, _codServicio, monthPicker.getCurrentMonth(), reservaciones);
        double left;
        double right;
        // The shown month number is read once before the loop, because Util.calendar is shared and
        // gets reset to each entry and exit date below.
        Util.calendar.setTime(monthPicker.getCurrentMonth());
        int currentMonthNumber = Util.calendar.get(Calendar.MONTH);
        for (int i = 0; i < reservaciones.size(); i++) {
            Reservacion r = reservaciones.get(i);
            int habitacionIndex = getHabitacionIndex(r.codHabitacion);
            if (habitacionIndex == -1) {
                continue;
            }
            ReservacionItemController item = new ReservacionItemController();
            // Copied into a final local so each bar's click handler opens its own reservation.
            final int tempReservacion = r.codReservacion;
            item.setOnAction(event -> {
                loadInfoReservacion(tempReservacion);
            });
            int dias = Util.getNochesFromInterval(r.fechaEntrada, r.fechaSalida);
            item.loadDetails(r.codReservacion, dias, r.huespedCount, r.status);
            Util.calendar.setTime(r.fechaEntrada);
            int month1 = Util.calendar.get(Calendar.MONTH);
            int year1 = Util.calendar.get(Calendar.YEAR);
            // An entry in the shown month starts at its column plus the hour's share. Day 3 at
            // 12:00 gives 46*3-46 = 92, plus 46*12/24 = 23, so 115. An entry in any other month
            // starts at the left edge.
            if (month1 == currentMonthNumber) {
                left = dayWidth * Util.calendar.get(Calendar.DAY_OF_MONTH) - dayWidth;
                left = left + ((dayWidth * Util.calendar.get(Calendar.HOUR_OF_DAY)) / 24);
            } else {
                left = 0;
            }
            Util.calendar.setTime(r.fechaSalida);
            int month2 = Util.calendar.get(Calendar.MONTH);
            int year2 = Util.calendar.get(Calendar.YEAR);
            // Exit on day 5 at 12:00 gives 207, so with the entry above the width is 92, which is
            // two columns. An exit in a later month runs the bar to the end of the shown month.
            right = dashboardPane.getPrefWidth();
            if (month2 == currentMonthNumber) {
                right = dayWidth * Util.calendar.get(Calendar.DAY_OF_MONTH) - dayWidth;
                right = right + ((dayWidth * Util.calendar.get(Calendar.HOUR_OF_DAY)) / 24);
            }
            double width = right - left;
            // A zero or negative width runs the bar to the pane's right edge when the entry lies in
            // an earlier month or year. Otherwise the bar gets a 1 px sliver.
            if (width <= 0) {
                if (month1 >= month2 && year1 >= year2) {
                    width = 1;
                } else {
                    width = dashboardPane.getPrefWidth() - left;
                }
            }
            item.setPrefWidth(width);
            dashboardPane.getChildren().add(item);
            // Matches the 50 px row spacing used when the room column was built.
            AnchorPane.setTopAnchor(item, habitacionIndex * 50.0);
            AnchorPane.setLeftAnchor(item, left);
        }
    }

    /**
     * Shows only the reservation panel and fills it with the clicked reservation.
     */
    private void loadInfoReservacion(int _codReservacion) {
        hidePanels();
        reservacionBox.setVisible(true);
        infoReservacionBox.loadReservacion(_codReservacion);
    }

    /**
     * Mirrors loadReservaciones for stays. The row comes from the stay's current room and the bar
     * ends at the estimated exit date; positioning, the width fallback and click handling work the
     * same way.
     */
    private void loadEstadias(int _codTipo, int _codUbicacion, int _codTarifa, int _codServicio) {
        ObservableList<Estadia> estadias = FXCollections.observableArrayList();
        data.getAllEstadiasResumenWithMes(_codTipo, _codTarifa, _codUbicacion, _codServicio, monthPicker.getCurrentMonth(), estadias);
        double left;
        double right;
        // Read before the loop for the same reason as in loadReservaciones: the shared calendar is
        // moved to each stay's dates below.
        Util.calendar.setTime(monthPicker.getCurrentMonth());
        int currentMonthNumber = Util.calendar.get(Calendar.MONTH);
        for (int i = 0; i < estadias.size(); i++) {
            Estadia e = estadias.get(i);
            int habitacionIndex = getHabitacionIndex(e.codHabitacionActual);
            if (habitacionIndex == -1) {
                continue;
            }
            ReservacionItemController item = new ReservacionItemController();
            final int tempEstadia = e.codEstadia;
            item.setOnAction(event -> {
                loadInfoEstadia(tempEstadia);
            });
            int dias = Util.getNochesFromInterval(e.fechaEntrada, e.fechaSalidaEstimada);
            item.loadEstadiaDetails(e.codEstadia, dias, e.huespedCount, e.cerrada);
            Util.calendar.setTime(e.fechaEntrada);
            int month1 = Util.calendar.get(Calendar.MONTH);
            int year1 = Util.calendar.get(Calendar.YEAR);
            if (month1 == currentMonthNumber) {
                left = dayWidth * Util.calendar.get(Calendar.DAY_OF_MONTH) - dayWidth;
                left = left + ((dayWidth * Util.calendar.get(Calendar.HOUR_OF_DAY)) / 24);
            } else {
                left = 0;
            }
            Util.calendar.setTime(e.fechaSalidaEstimada);
            int month2 = Util.calendar.get(Calendar.MONTH);
            int year2 = Util.calendar.get(Calendar.YEAR);
            right = dashboardPane.getPrefWidth();
            if (month2 == currentMonthNumber) {
                right = dayWidth * Util.calendar.get(Calendar.DAY_OF_MONTH) - dayWidth;
                right = right + ((dayWidth * Util.calendar.get(Calendar.HOUR_OF_DAY)) / 24);
            }
            double width = right - left;
            // Same fallback as for reservations: a bar from an earlier month or year runs to the
            // right edge, otherwise it shrinks to 1 px.
            if (width <= 0) {
                if (month1 >= month2 && year1 >= year2) {
                    width = 1;
                } else {
                    width = dashboardPane.getPrefWidth() - left;
                }
            }
            item.setPrefWidth(width);
            dashboardPane.getChildren().add(item);
            AnchorPane.setTopAnchor(item, habitacionIndex * 50.0);
            AnchorPane.setLeftAnchor(item, left);
        }
    }

    /**
     * Shows only the stay panel and fills it with the clicked stay.
     */
    private void loadInfoEstadia(int _codEstadia) {
        hidePanels();
        estadiaBox.setVisible(true);
        infoEstadiaBox.loadEstadia(_codEstadia);
    }

    /**
     * Linear search of the room column for the item whose room code matches. It returns the first
     * match's index, which is also its row, or -1 when the room is not shown under the current
     * filter. Every child is cast, so the pane must hold only room items.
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

    /**
     * Hides all three side panels so each caller can then show just the one it needs.
     */
    private void hidePanels() {
        reservacionBox.setVisible(false);
        estadiaBox.setVisible(false);
        detailsBox.setVisible(false);
    }

    /**
     * Puts a leading item with code 0 and the localized "all" label first, then the types from the
     * table in name order, and selects that leading item.
     */
    private void loadAllTipos() {
        ObservableList<ListItem> array = FXCollections.observableArrayList();
        array.add(new ListItem(0, Util.getLangString("lbl_todos")));
        data.getIntStringFieldList("select codtipo, nombretipo from tiposhabitacion order by nombretipo", array);
        tiposList.setItems(array);
        tiposList.getSelectionModel().selectFirst();
    }

    /**
     * Same pattern as loadAllTipos for rates: a code 0 "all" item first, then rates by name, with
     * the first item selected.
     */
    private void loadAllTarifas() {
        ObservableList<ListItem> array = FXCollections.observableArrayList();
        array.add(new ListItem(0, Util.getLangString("lbl_todas")));
        data.getIntStringFieldList("select codtarifa, nombretarifa from tarifas order by nombretarifa", array);
        tarifasList.setItems(array);
        tarifasList.getSelectionModel().selectFirst();
    }

    /**
     * Same pattern for locations.
     */
    private void loadAllUbicaciones() {
        ObservableList<ListItem> array = FXCollections.observableArrayList();
        array.add(new ListItem(0, Util.getLangString("lbl_todas")));
        data.getIntStringFieldList("select codubicacion, nombreubicacion from ubicaciones order by nombreubicacion", array);
        ubicacionesList.setItems(array);
        ubicacionesList.getSelectionModel().selectFirst();
    }

    /**
     * Same pattern for services.
     */
    private void loadAllServicios() {
        ObservableList<ListItem> array = FXCollections.observableArrayList();
        array.add(new ListItem(0, Util.getLangString("lbl_todos")));
        data.getIntStringFieldList("select codservicio, nombreservicio from servicios order by nombreservicio", array);
        serviciosList.setItems(array);
        serviciosList.getSelectionModel().selectFirst();
    }

    /**
     * Offers reservations (code 1) only with permission 304 and stays (code 2) only with
     * permission 201, then selects the first one offered. dashboardSelector reads code 1 as
     * reservations and any other code as stays.
     */
    private void loadOptions() {
        ObservableList<ListItem> options = FXCollections.observableArrayList();
        if (data.permisos.contains(304)) {
            options.add(new ListItem(1, Util.getLangString("mnu_reservaciones")));
        }
        if (data.permisos.contains(201)) {
            options.add(new ListItem(2, Util.getLangString("mnu_estadias")));
        }
        optionsBox.setItems(options);
        if (options.size() > 0) {
            optionsBox.getSelectionModel().selectFirst();
        }
    }

    /**
     * Builds one header per day of the shown month, moving the shared calendar to each day to get
     * its short weekday name in the default locale. It then sizes the grid to the month: 31 days
     * give 46*31 = 1426 px, the width that bounds the rules and the bars running past the month's
     * end.
     */
    private void loadDays() {
        daysBox.getChildren().clear();
        Util.calendar.setTime(monthPicker.getCurrentMonth());
        int d = Util.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Created on the first call and reused for every later month.
        if (weekday == null) {
            weekday = new SimpleDateFormat("EE");
        }
        for (int i = 1; i <= d; i++) {
            DayHeaderController day = new DayHeaderController();
            Util.calendar.set(Calendar.DAY_OF_MONTH, i);
            Date dia = Util.calendar.getTime();
            day.loadDayDetails(weekday.format(dia).toUpperCase(), i);
            daysBox.getChildren().add(day);
        }
        dashboardPane.setPrefWidth(dayWidth * d);
    }

    /**
     * Draws the grid. A horizontal rule sits at 49, 99 and so on, one per room just above each row
     * boundary. A vertical rule sits at 46, 92 and so on, one per day header at the column's right
     * edge, as tall as all rows: 12 rooms give 600 px. It reads habitacionesCount and the day
     * headers, so loadHabitaciones and loadDays must already have run for the current filters and
     * month.
     */
    private void loadLines() {
        double top = 49;
        for (int i = 0; i < habitacionesCount; i++) {
            Region r = new Region();
            r.setStyle("-fx-background-color: #BFBFBF;");
            r.setPrefHeight(0.5);
            r.setPrefWidth(dashboardPane.getPrefWidth());
            r.setDisable(true);
            dashboardPane.getChildren().add(r);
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
            dashboardPane.getChildren().add(r);
            AnchorPane.setLeftAnchor(r, left);
            AnchorPane.setTopAnchor(r, 0.0);
            left += dayWidth;
        }
    }

    /**
     * Refreshes the details panel, then slides the main container 180 px right to open the menu,
     * or back to 0 to close it, over 120 ms. The open flag and the accordion's enabled state
     * change only when the slide ends, so the accordion can be used only while the menu is fully
     * open.
     */
    @FXML
    private void menuButtonClicked() {
        updateSelectedOptions();
        if (menuAnimation == null) {
            menuAnimation = new TranslateTransition(new Duration(120));
            menuAnimation.setOnFinished(event -> {
                isMenuOpen = !isMenuOpen;
                accordion.setDisable(!isMenuOpen);
            });
            menuAnimation.setNode(mainContainer);
        }
        if (isMenuOpen) {
            menuAnimation.setFromX(180);
            menuAnimation.setToX(0);
        } else {
            menuAnimation.setFromX(0);
            menuAnimation.setToX(180);
        }
        menuAnimation.play();
    }

    /**
     * Opens the full reservation view for the code held by the side box, with a listener that
     * redraws the grid when that view reports an update.
     */
    @FXML
    private void infoReservacionClicked() {
        InfoReservacionController info = new InfoReservacionController(infoReservacionBox.codReservacion);
        info.setUpdateListener(_id -> {
            dashboardSelector();
        });
        EslyHotel.wrapper.loadSubController(info, new ControlUserData(100, Util.getLangString("lbl_reservacion"), 102, String.valueOf(infoReservacionBox.codReservacion), 1));
    }

    /**
     * Opens the full stay view for the code held by the side box, with a listener that redraws the
     * grid when that view asks for a refresh.
     */
    @FXML
    private void infoEstadiaClicked() {
        InfoEstadiaController infoEstadia = new InfoEstadiaController(infoEstadiaBox.codEstadia);
        infoEstadia.setMustRefreshListener(_id -> {
            dashboardSelector();
        });
        EslyHotel.wrapper.loadSubController(infoEstadia, new ControlUserData(100, Util.getLangString("lbl_estadia"), 102, String.valueOf(infoEstadiaBox.codEstadia), 1));
    }

}
