/*
 * Registers a hotel stay (check-in) from a JavaFX form. The user sets the check-in and check-out
 * dates on one shared calendar, picks a room from an alternatives panel, and chooses client,
 * tariff, season, service, price and guests; a reservation can prefill most of these. The
 * right-hand container shows one sub-panel at a time, and hideAllPanels clears it before each new
 * one is loaded. On save, the inputs are validated in a fixed order. Then, inside one database
 * transaction, sp_insertestadia runs once and sp_insertestadia_huesped runs per guest, and the
 * transaction commits only if every call succeeds.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.DateTimePickerController;
import com.cyvorix.hotel.controls.EstadiaHuespedItemController;
import com.cyvorix.hotel.controls.InfoHuespedBoxController;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.NumericTextField;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.Habitacion;
import com.cyvorix.hotel.db.Huesped;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Reservacion;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.otros.UpdateHuespedController;
import com.cyvorix.hotel.reservaciones.AlternativasController;
import com.cyvorix.hotel.reservaciones.BuscarHuespedesController;
import com.cyvorix.hotel.reservaciones.BuscarReservacionesController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class InsertEntradaController extends AnchorPane {
    @FXML
    DateTimePickerController calendario;
    /**
     * Scratch calendar used only to read the hour and minute out of data.horaEntrada and
     * data.horaSalida.
     */
    private Calendar timeCal = Calendar.getInstance();
    /**
     * Current check-in and check-out. They are read by the total, the time label, the room search
     * and the insert transaction, so every change should be followed by the matching label
     * refreshes.
     */
    private Date fechaEntrada, fechaSalida;
    /**
     * A value of 0 means no room is chosen, and saveButtonClicked refuses to save while
     * codHabitacion is 0. codTipo comes from the loaded room and filters the price lookup in
     * loadPrecios.
     */
    private int codHabitacion = 0, codTipo = 0;
    @FXML
    Label fechaEntradaLabel, fechaSalidaLabel, rightPanelLabel;
    @FXML
    AnchorPane rightPanelContainer;
    @FXML
    Label habitacionInfoLabel;
    @FXML
    Hyperlink habitacionLink;
    @FXML
    ImageView habitacionImage;
    @FXML
    ComboBox<ListItem> clientesList, tarifasList, temporadasList, serviciosList;
    @FXML
    ComboBox<BigDecimal> preciosList;
    @FXML
    NumericTextField precioFinalField;
    @FXML
    ListView<Huesped> huespedesList;
    /**
     * Backs huespedesList. Its size drives the count label, the list height and the per-person
     * total.
     */
    private final ObservableList<Huesped> huespedesArray = FXCollections.observableArrayList();
    @FXML
    Label totalLabel, huespedesCountLabel;
    @FXML
    TextField obsField;
    @FXML
    Hyperlink fechaEntradaLink;
    @FXML
    ScrollPane scrollContainer;
    // Reservaciones
    @FXML
    Label reservacionLabel;
    @FXML
    Button removeReservacionButton;

    // Información Adicional Huéspedes
    @FXML
    ScrollPane huespedDetailsBox;
    @FXML
    InfoHuespedBoxController infoHuespedBox;
    @FXML
    Label timeLabel;
    @FXML
    VBox lastEstadiasBox;

    /**
     * The four sub-panels are created lazily on first use and then reused, so each one registers
     * its listener only once.
     */
    private AlternativasController alternativasPanel = null;
    private UpdateHuespedController updateHuespedPanel = null;
    private BuscarHuespedesController buscarHuespedPanel = null;
    private BuscarReservacionesController buscarPanel = null;
    /**
     * A value of 0 means the stay is not linked to a reservation, and the transaction then sends a
     * null _codreservacion.
     */
    private int codReservacion = 0;
    private int lastCodEstadia, lastCodCliente;
    /**
     * Optional callback, given the new stay code after a successful save.
     */
    private EslyHotel.UpdateCompleteListener updateListener = null;

    /**
     * initializeUI touches FXML-injected fields, so it runs only when loading InsertEntrada.fxml
     * reports success.
     */
    public InsertEntradaController() {
        if (Util.loadFXML(this, "InsertEntrada.fxml")) {
           initializeUI();
        }
    }

    private void initializeUI() {
        infoHuespedBox.paneWidth = 390;
        // Fecha Entrada se define con la fecha de hoy
        Util.setCalendarToToday();
        calendario.loadCalendarioReservaciones();
        Util.calendar.setTime(new Date());
        // Colocar hora por defecto
        timeCal.setTime(data.horaEntrada);
        Util.calendar.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        Util.calendar.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        Util.calendar.set(Calendar.SECOND, 0);
        // getTime returns a new Date, so the later add of one day does not move fechaEntrada.
        fechaEntrada = Util.calendar.getTime();
        // Fecha Salida se define como la fecha de hoy + 1 día
        Util.calendar.add(Calendar.DATE, 1);
        // Colocar hora de salida por defecto
        timeCal.setTime(data.horaSalida);
        Util.calendar.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        Util.calendar.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        Util.calendar.set(Calendar.SECOND, 0);
        fechaSalida = Util.calendar.getTime();

        // Configurar el listener del calendario
        calendario.setDateListener(_date -> {
            // The tag tells which date the calendar is editing: 1 is check-in and 2 is check-out.
            // With tag 0 neither date changes, but the total and the time label still refresh.
            if (calendario.tag == 1) {
                fechaEntrada = _date;
                updateFechaEntradaLabel();
            } else if (calendario.tag == 2) {
                fechaSalida = _date;
                updateFechaSalidaLabel();
            }
            refreshPrecioFinal();
            refreshTimeLabel();
        });

        // Todas las cajas de selección
        new Thread(() -> {
            loadClientes();
            loadTarifas();
            loadTemporadas();
            loadServicios();
        }).start();
        // Escuchar si se selecciona un combo box
        tarifasList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) loadPrecios();
        });
        temporadasList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) loadPrecios();
        });
        serviciosList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) loadPrecios();
        });
        // Cargar precio en caja cuando se seleccione
        preciosList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // A chosen price is copied into the editable final price field, so the user can still
            // override it. That field's text listener then recomputes the total too.
            if (newValue != null) {
                precioFinalField.setBigDecimal(newValue);
                refreshPrecioFinal();
            }
        });
        // Cambio en el precio definitivo
        precioFinalField.textProperty().addListener((observable, oldValue, newValue) -> {
            refreshPrecioFinal();
        });

        // Listener de la lista de huéspedes
        ListViewHelper<Huesped> lvwHuespedes = new ListViewHelper<>(huespedesList);
        // Selecting a guest opens the details panel for that guest in the right area.
        lvwHuespedes.setSelectionListener(_itemData -> showInfoHuesped(_itemData));
        // Cargar las fechas en los botones
        updateFechaEntradaLabel();
        updateFechaSalidaLabel();
        // Cargar el arreglo de huéspedes en la lista
        huespedesList.setItems(huespedesArray);
        // Mostrar el total inicial
        refreshPrecioFinal();
        // Mostrar el tiempo seleccionado
        refreshTimeLabel();

        // Establecer la altura en forma dinámica
        updateHuespedesListDetails();
    }

    @FXML
    private void selectCheckInDate() {
        hideAllPanels();
        rightPanelLabel.setText(Util.getLangString("lbl_entrada").toUpperCase());
        calendario.tag = 0;
        calendario.setSelectedDate(fechaEntrada);
        calendario.setVisible(true);
        calendario.tag = 1;
        calendario.requestFocus();
    }

    @FXML
    private void selectCheckOutDate() {
        hideAllPanels();
        rightPanelLabel.setText(Util.getLangString("lbl_salida").toUpperCase());
        calendario.tag = 0;
        calendario.setSelectedDate(fechaSalida);
        calendario.setVisible(true);
        calendario.tag = 2;
        calendario.requestFocus();
    }

    /**
     * Called at the start of every panel handler. It clears the container's children, which
     * detaches any reused sub-panel before another one is added.
     */
    private void hideAllPanels() {
        rightPanelLabel.setText(null);
        calendario.setVisible(false);
        rightPanelContainer.setVisible(false);
        rightPanelContainer.getChildren().clear();
        huespedDetailsBox.setVisible(false);
    }

    private void updateFechaEntradaLabel() {
        fechaEntradaLabel.setText(Util.getSTDateTime(fechaEntrada));
    }

    private void updateFechaSalidaLabel() {
        fechaSalidaLabel.setText(Util.getSTDateTime(fechaSalida));
    }

    @FXML
    private void habitacionLinkClicked() {
        hideAllPanels();
        rightPanelLabel.setText(Util.getLangString("mnu_habitaciones").toUpperCase());
        if (alternativasPanel == null) {
            alternativasPanel = new AlternativasController();
            // Listener
            alternativasPanel.setHabitacionSelectedListener(_codHabitacion -> loadInfoHabitacion(_codHabitacion));
            // Indicarle que es una búsqueda de entrada
            alternativasPanel.isEntradaSearch = true;
        }
        alternativasPanel.from = fechaEntrada;
        alternativasPanel.to = fechaSalida;
        loadNodeIntoRightPanelContainer(alternativasPanel);
        rightPanelContainer.setVisible(true);
        alternativasPanel.selectFirstIfNeeded();
    }

    /**
     * If the room lookup fails, nothing changes and the previous room stays selected. On success,
     * the room's type drives pricing, so loadPrecios is re-run at the end.
     */
    public void loadInfoHabitacion(int _codHabitacion) {
        Habitacion h = new Habitacion();
        if (data.getHabitacion(_codHabitacion, h)) {
            this.codHabitacion = _codHabitacion;
            codTipo = h.codTipo;
            habitacionLink.setText(h.nombreHabitacion);
            List<String> caracteristicas = new ArrayList<>();
            // The room code is formatted with %d from an int, so only digits enter the query.
            data.getStringFieldList(String.format("select b.nombrecaracteristica from habitaciones_caracteristicas as a " +
                    "inner join caracteristicas as b on a.codcaracteristica=b.codcaracteristica where " +
                    "a.codhabitacion=%d", h.codHabitacion), caracteristicas);
            // List.toString wraps the features in brackets, giving a label such as "Tipo |
            // Ubicacion   [a, b]".
            habitacionInfoLabel.setText(String.format("%s | %s   %s", h.nombreTipo, h.nombreUbicacion,
                    caracteristicas.toString()));
            // Foto
            Util.loadImageFromImagePath(h.foto, habitacionImage, 64, Util.IMAGE_HABITACION, 64, false);
            // Cargar el precio
            loadPrecios();
        }
    }

    /**
     * Updates only the two date labels. The total and the time label are not recomputed here.
     */
    public void loadReservacionDates(Date _desde, Date _hasta) {
        fechaEntrada = _desde;
        fechaSalida = _hasta;
        updateFechaEntradaLabel();
        updateFechaSalidaLabel();
    }

    /**
     * Loads the default room image scaled to 64 px wide, keeping its aspect ratio, with smoothing
     * off.
     */
    private void loadResourceImage() {
        habitacionImage.setImage(new Image(Util.IMAGE_HABITACION, 64, 0, true, false));
    }

    /**
     * Anchoring all four sides at 0 makes the loaded node fill the whole container.
     */
    private void loadNodeIntoRightPanelContainer(Node _node) {
        rightPanelContainer.getChildren().clear();
        rightPanelContainer.getChildren().add(_node);
        AnchorPane.setBottomAnchor(_node, 0.0);
        AnchorPane.setTopAnchor(_node, 0.0);
        AnchorPane.setLeftAnchor(_node, 0.0);
        AnchorPane.setRightAnchor(_node, 0.0);
    }

    /**
     * Runs on the worker thread started in initializeUI. The query result is built off the FX
     * thread and only the setItems call is posted back to it.
     */
    private void loadClientes() {
        ObservableList<ListItem> clientes = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codcliente, nombrecliente from clientes order by nombrecliente", clientes);
        Platform.runLater(() -> clientesList.setItems(clientes));
    }

    private void loadTarifas() {
        ObservableList<ListItem> tarifas = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codtarifa, nombretarifa from tarifas order by nombretarifa", tarifas);
        Platform.runLater(() -> tarifasList.setItems(tarifas));
    }

    private void loadTemporadas() {
        ObservableList<ListItem> temporadas = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codtemporada, nombretemporada from temporadas order by nombretemporada",
                temporadas);
        Platform.runLater(() -> temporadasList.setItems(temporadas));
    }

    private void loadServicios() {
        ObservableList<ListItem> servicios = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codservicio, nombreservicio from servicios order by nombreservicio"
                , servicios);
        Platform.runLater(() -> serviciosList.setItems(servicios));
    }

    /**
     * The price selection is cleared first so a price from an earlier tariff, season, service or
     * room combination cannot stay selected. If any of the three selectors is empty, the previous
     * price items are left in place.
     */
    private void loadPrecios() {
        preciosList.getSelectionModel().clearSelection();
        // Obtener los ítem seleccionadas de tarifa, temporada y servicio
        ListItem tarifa = tarifasList.getSelectionModel().getSelectedItem();
        ListItem temporada = temporadasList.getSelectionModel().getSelectedItem();
        ListItem servicio = serviciosList.getSelectionModel().getSelectedItem();
        // Los tres items deben haber sido seleccionados
        if (tarifa != null && temporada != null && servicio != null) {
            // Obtener los precios
            ObservableList<BigDecimal> precios = FXCollections.observableArrayList();
            data.getPrecios(tarifa.codigo, temporada.codigo, servicio.codigo, codTipo, precios);
            preciosList.setItems(precios);
        }
    }

    private void refreshPrecioFinal() {
        BigDecimal total = calculateTotal();
        totalLabel.setText(Util.getSTNumberFormat(total));
    }

    /**
     * Price times nights when data.tipoTarifa is 1; otherwise it is also multiplied by the guest
     * count. For example, price 50, 3 nights and 2 guests give 150 per room or 300 per person. A
     * per-person total with no guests is 0.
     */
    private BigDecimal calculateTotal() {
        BigDecimal precio = precioFinalField.getBigDecimal();
        BigDecimal dias = new BigDecimal(Util.getNochesFromInterval(fechaEntrada, fechaSalida));
        BigDecimal total;
        // Por tipo de tarifa
        if (data.tipoTarifa == 1) { // Es por habitación
            total = precio.multiply(dias);
        } else { // Es por persona
            total = precio.multiply(dias).multiply(new BigDecimal(huespedesArray.size()));
        }
        return total;
    }

    /**
     * Shows the elapsed time as whole days plus leftover hours, then the billable days. A leftover
     * of 12 hours or more adds one day, and any interval under a full day counts as 1. For
     * example, 38 hours gives "1d, 14h  -> 2d", and 10 hours gives "10h  -> 1d".
     */
    private void refreshTimeLabel() {
        long horas = Util.getHorasFromInterval(fechaEntrada, fechaSalida);
        // horas / 24 is already integer division on a long, so Math.floor receives a whole number.
        int dias = (int) Math.floor(horas / 24);
        int finalDias = 0;
        StringBuilder time = new StringBuilder();

        if (dias > 0) {
            finalDias = dias;
            horas -= (dias * 24);
            if (horas >= 12) finalDias++;
            time.append(String.format("%dd, ", dias));
        } else {
            finalDias = 1;
        }

        time.append(String.format("%dh  -> %dd", horas, finalDias));
        timeLabel.setText(time.toString());
    }

    @FXML
    private void addHuespedButtonClicked() {
        hideAllPanels();
        rightPanelLabel.setText(Util.getLangString("btn_agregar_huesped").toUpperCase());
        if (updateHuespedPanel == null) {
            updateHuespedPanel = new UpdateHuespedController();
            // Agregar el listener
            updateHuespedPanel.setHuespedUpdatedListener(_documento -> {
                addHuesped(_documento);
                // Modificar las alturas
                updateHuespedesListDetails();
            });
        }
        updateHuespedPanel.clearFields();
        loadNodeIntoRightPanelContainer(updateHuespedPanel);
        rightPanelContainer.setVisible(true);
    }

    @FXML
    private void searchButtonClicked() {
        hideAllPanels();
        rightPanelLabel.setText(Util.getLangString("lbl_buscar").toUpperCase());
        if (buscarHuespedPanel == null) {
            buscarHuespedPanel = new BuscarHuespedesController();
            buscarHuespedPanel.setHuespedSelectedListener(_documento -> {
                addHuesped(_documento);
                // Modificar las alturas
                updateHuespedesListDetails();
            });
        }
        loadNodeIntoRightPanelContainer(buscarHuespedPanel);
        rightPanelContainer.setVisible(true);
        buscarHuespedPanel.clearAndFocus();
    }

    /**
     * The guest is looked up by document, and an unknown document adds nothing. The contains check
     * skips a guest already listed. The selection is cleared in every case.
     */
    private void addHuesped(String _documento) {
        Huesped h = new Huesped();
        if (data.getHuesped(_documento, h)) {
            // Agregar al arreglo si no existe
            if (!huespedesArray.contains(h))
                huespedesArray.add(h);
        }
        // Quitar la selección
        huespedesList.getSelectionModel().clearSelection();
    }

    /**
     * Loads the guest into the info box and lists at most 5 recent stays, passed as the limit to
     * getHuespedEstadias. Each stay item opens that stay's details in a sub-controller.
     */
    private void showInfoHuesped(Huesped _h) {
        hideAllPanels();
        rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
        infoHuespedBox.loadHuesped(_h);
        lastEstadiasBox.getChildren().clear();
        // Obtener las últimas estadías del huésped
        ObservableList<Estadia> estadias = FXCollections.observableArrayList();
        data.getHuespedEstadias(_h.documento, estadias, 5);
        for (Estadia e : estadias) {
            EstadiaHuespedItemController item = new EstadiaHuespedItemController();
            item.setInfoListener(_id -> EslyHotel.wrapper.loadSubController(new InfoEstadiaController(_id), new ControlUserData(200, Util.getLangString("lbl_estadia"), 202, String.valueOf(_id), 1)));
            item.loadEstadia(e);
            lastEstadiasBox.getChildren().add(item);
        }
        huespedDetailsBox.setVisible(true);
    }

    @FXML
    private void saveButtonClicked() {
        // La fecha de entrada debe ser válida
        // A check-out on or before the check-in is rejected before any other check.
        if (!fechaSalida.after(fechaEntrada)) {
            scrollContainer.setVvalue(0);
            Util.showFooterMessage("msg_fecha_final_mayor_fecha_inicial", 2, true);
            fechaEntradaLink.requestFocus();
            return;
        }
        // La habitación debe estar especificada
        if (codHabitacion == 0) {
            scrollContainer.setVvalue(0);
            habitacionLink.requestFocus();
            return;
        }
        // Verificar producto estadía
        if (data.codProductoEstadia == -1) {
            Util.showFooterMessage("msg_producto_estadia_requerido", 2, true);
            return;
        }
        // Debe haber al menos un huésped
        if (huespedesArray.size() == 0) {
            Util.showFooterMessage("msg_debe_seleccionar_huesped", 2, true);
            return;
        }
        // Obtener parámetros completos y validar
        ListItem cliente, tarifa, temporada, servicio;
        cliente = clientesList.getSelectionModel().getSelectedItem();
        tarifa = tarifasList.getSelectionModel().getSelectedItem();
        temporada = temporadasList.getSelectionModel().getSelectedItem();
        servicio = serviciosList.getSelectionModel().getSelectedItem();

        // Todos deben estar seleccionados
        if (cliente == null) {
            scrollContainer.setVvalue(0);
            Util.shakeRequiredComboBox(clientesList, true);
            return;
        }
        if (tarifa == null) {
            scrollContainer.setVvalue(0);
            Util.shakeRequiredComboBox(tarifasList, true);
            return;
        }
        if (temporada == null) {
            scrollContainer.setVvalue(0);
            Util.shakeRequiredComboBox(temporadasList, true);
            return;
        }
        if (servicio == null) {
            scrollContainer.setVvalue(0);
            Util.shakeRequiredComboBox(serviciosList, true);
            return;
        }

        // Insertar datos de la estadía
        Transaction t = new Transaction("sp_insertestadia");
        // Abrir transacción
        data.beginTransaction();
        // _codestadia is passed as 0, and the new code is read afterwards from t.returnedValue.
        t.addInteger("_codestadia", 0, true);
        t.addInteger("_codproducto", data.codProductoEstadia, false);
        t.addTimestamp("_fechaentrada", fechaEntrada);
        t.addTimestamp("_fechasalida", fechaSalida);
        t.addInteger("_codtipo", codTipo, false);
        t.addInteger("_codhabitacion", codHabitacion, false);
        t.addInteger("_codcliente", cliente.codigo, false);
        t.addInteger("_codtarifa", tarifa.codigo, false);
        t.addInteger("_codtemporada", temporada.codigo, false);
        t.addInteger("_codservicio", servicio.codigo, false);
        t.addVarchar("_obs", obsField.getText());
        // Precio final / monto / tipotarifa
        t.addNumeric("_precio", precioFinalField.getBigDecimal());
        t.addInteger("_tipotarifa", data.tipoTarifa, false);
        // The amount is recomputed at save time from the current price, nights and guest count,
        // matching the formula behind totalLabel.
        t.addNumeric("_monto", calculateTotal());
        // Usuario
        t.addVarchar("_login", data.currentUser);
        // Código de reservación
        if (codReservacion != 0) {
            t.addInteger("_codreservacion", codReservacion, false);
        } else {
            t.addNullInteger("_codreservacion");
        }
        // Ejecutar función
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        int newCode = t.returnedValue;
        this.lastCodEstadia = newCode;
        this.lastCodCliente = cliente.codigo;
        // Insertar cada huésped en el arreglo
        t.prepareFunction("sp_insertestadia_huesped");
        t.addInteger("_codestadia", newCode, false);
        t.addVarchar("_documento", "");
        for (int i = 0; i < huespedesArray.size(); i++) {
            Huesped h = huespedesArray.get(i);
            t.replaceVarchar(1, h.documento);
            // A failure on any guest rolls back the whole stay, including the row already inserted
            // by sp_insertestadia.
            if (!data.executeFunction(t)) {
                data.rollbackTransaction();
                Util.showFooterMessage(t.lastError, 3, false);
                return;
            }
        }
        // Registrar
        data.commitTransaction();
        Util.showFooterMessage(String.format(Util.getLangString("msg_estadia_x_registrada"), newCode), 1, false);
        // Limpiar campos
        resetFields();
        // Resetear la reservación si existe
        clearReservacion();
        // Llevar el foco de nuevo al campo de fecha de entrada
        fechaEntradaLink.requestFocus();
        // Notificar que sí fue actualizado
        if (updateListener != null) updateListener.updateComplete(newCode);
    }

    /**
     * Sets codHabitacion back to 0, so another save is blocked until a new room is picked.
     * codReservacion is also cleared here.
     */
    private void resetFields() {
        codHabitacion = 0;
        codReservacion = 0;
        huespedesArray.clear();
        updateHuespedesListDetails();
        habitacionLink.setText(Util.getLangString("lbl_habitacion"));
        habitacionInfoLabel.setText("");
        habitacionImage.setImage(null);
        precioFinalField.clear();
        obsField.clear();
    }

    /**
     * Each row is 40 px high, with a 40 px minimum for an empty list, so 3 guests give 120 px. The
     * total is also refreshed because the per-person price depends on the guest count.
     */
    private void updateHuespedesListDetails() {
        Util.setCountLabel(huespedesCountLabel, huespedesArray.size());
        // Ajustar la altura de la caja en medio de la ventana
        // Cada ítem debe tener 40 px de alto
        double height = huespedesArray.size() * 40;
        if (height <= 0) height = 40;
        huespedesList.setPrefHeight(height);
        refreshPrecioFinal();
    }

    public void setUpdateListener(EslyHotel.UpdateCompleteListener _listener) {
        updateListener = _listener;
    }

    @FXML
    private void selectReservacionClicked() {
        hideAllPanels();
        rightPanelLabel.setText(Util.getLangString("lbl_buscar_reservaciones").toUpperCase());
        if (buscarPanel == null) {
            buscarPanel = new BuscarReservacionesController();
            buscarPanel.loadReservacionView = false;
            buscarPanel.setSelectionListener(_id -> loadReservacion(_id));
        }
        loadNodeIntoRightPanelContainer(buscarPanel);
        rightPanelContainer.setVisible(true);
        buscarPanel.requestFocus();
    }

    @FXML
    private void removeReservacionClicked() {
        clearReservacion();
    }

    /**
     * Only reservations with status 1 or 2 are loaded; any other status, or a failed lookup, is
     * silently ignored.
     */
    private void loadReservacion(int _codReservacion) {
        Reservacion r = new Reservacion();
        if (data.getReservacion(_codReservacion, r)) {
            // Sólo se carga la reservación con estado 1 o 2
            if (r.status != 1 && r.status != 2) return;
            // Cargar datos de la reservación
            this.codReservacion = _codReservacion;
            fechaEntrada = r.fechaEntrada;
            fechaSalida = r.fechaSalida;
            // loadInfoHabitacion sets codTipo before the combos are selected, so the price reloads
            // that follow use the reservation's room type.
            loadInfoHabitacion(r.codHabitacion);
            // Establecer selección en clientes, tarifa, temporada, etc.
            clientesList.getSelectionModel().select(new ListItem(r.codCliente, ""));
            tarifasList.getSelectionModel().select(new ListItem(r.codTarifa, ""));
            temporadasList.getSelectionModel().select(new ListItem(r.codTemporada, ""));
            serviciosList.getSelectionModel().select(new ListItem(r.codServicio, ""));
            // The price is set after the combo selections. Those selections reload prices, which
            // clears the price selection without touching the field, so the reservation's own
            // price is the value that remains.
            precioFinalField.setBigDecimal(r.precio);
            obsField.setText(r.obs);
            // Cargar huéspedes
            ObservableList<Huesped> huespedes = FXCollections.observableArrayList();
            data.getHuespedes(_codReservacion, 0, huespedes);
            // The reservation's guests are added to any guests already listed, and addHuesped
            // skips duplicates.
            for (Huesped h : huespedes) addHuesped(h.documento);
            updateHuespedesListDetails();
            // Mostrar nuevas fechas
            updateFechaEntradaLabel();
            updateFechaSalidaLabel();
            refreshTimeLabel();
            // Etiqueta con información de la reservación
            reservacionLabel.setText(String.format("%d : %s - %s", _codReservacion,
                    Util.getSTDateTime(r.fechaEntrada), Util.getSTDateTime(r.fechaSalida)));
            removeReservacionButton.setVisible(true);
            // Ocultar panel derecho
            hideAllPanels();
        }
    }

    @FXML
    private void deleteButtonClicked() {
        Huesped h = new Huesped();
        h.documento = infoHuespedBox.getDocumento();
        huespedesArray.remove(h);
        // Actualizar lista
        updateHuespedesListDetails();
        // Ocultar el panel derecho
        hideAllPanels();
    }

    /**
     * Only unlinks the reservation. The dates, room, guests and selections it loaded stay in the
     * form.
     */
    private void clearReservacion() {
        codReservacion = 0;
        reservacionLabel.setText("-");
        removeReservacionButton.setVisible(false);
    }
}
