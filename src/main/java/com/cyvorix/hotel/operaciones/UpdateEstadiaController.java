/*
 * JavaFX panel for editing an existing stay, identified by the code passed to the constructor. It
 * loads the stay and its active room, then fills combo boxes of clients, rates, seasons and
 * services. The price list reloads once a rate, season and service are all selected. Guests are
 * added or inspected through a right-side panel that holds the new-guest form, the search form or
 * the guest details. The total is recalculated from the final price, the number of nights and,
 * depending on data.tipoTarifa, the guest count. Saving checks the four selections, then rewrites
 * the stay and its guest links in one database transaction before notifying a listener and
 * navigating back.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.EstadiaHuespedItemController;
import com.cyvorix.hotel.controls.InfoHuespedBoxController;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.NumericTextField;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.Huesped;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.otros.UpdateHuespedController;
import com.cyvorix.hotel.reservaciones.BuscarHuespedesController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class UpdateEstadiaController extends AnchorPane {
    /**
     * Fixed at construction and used as the key for every load and for each saved call. It also
     * keeps the current stay out of a guest's list of previous stays.
     */
    private final int codEstadia;

    @FXML AnchorPane rightPanelContainer;
    @FXML Label rightPanelLabel;
    @FXML ComboBox<ListItem> clientesList;
    @FXML ComboBox<ListItem> tarifasList;
    @FXML ComboBox<ListItem> temporadasList;
    @FXML ComboBox<ListItem> serviciosList;
    @FXML ComboBox<BigDecimal> preciosList;
    @FXML NumericTextField precioFinalField;
    @FXML ListView<Huesped> huespedesList;
    /**
     * Backs huespedesList, and its size feeds both the count label and the total. Whether contains
     * and remove find an entry depends on Huesped equality.
     */
    private final ObservableList<Huesped> huespedesArray = FXCollections.observableArrayList();
    @FXML Label totalLabel;
    @FXML Label huespedesCountLabel;
    @FXML TextField obsField;
    @FXML ScrollPane scrollContainer;
    @FXML Label habitacionLabel;
    @FXML ImageView habitacionImage;
    @FXML Label fechasLabel;
    @FXML ScrollPane huespedDetailsBox;
    @FXML InfoHuespedBoxController infoHuespedBox;
    @FXML VBox lastEstadiasBox;

    /**
     * fechaEntrada, fechaSalida and codTipo are set only by loadInfoEstadia, from the active room.
     * They are read later by calculateTotal and loadPrecios.
     */
    private Date fechaEntrada;
    private Date fechaSalida;
    private int codTipo;

    /**
     * Both side panels are created on first use and then reused, so each registers its callback
     * only once.
     */
    private UpdateHuespedController updateHuespedPanel = null;
    private BuscarHuespedesController buscarHuespedPanel = null;

    /**
     * Optional. It is called with codEstadia only after a successful commit.
     */
    private EslyHotel.UpdateCompleteListener updateListener = null;

    public UpdateEstadiaController(int _codEstadia) {
        codEstadia = _codEstadia;

        // The UI is wired and the data loaded only when loadFXML reports success.
        if (Util.loadFXML(this, "UpdateEstadia.fxml"))
            initializeUI();
    }

    private void initializeUI() {
        infoHuespedBox.paneWidth = 390;

        // Items are loaded before the selection listeners are attached and before loadInfoEstadia
        // runs, so the selections made there can find matching entries.
        loadClientes();
        loadTarifas();
        loadTemporadas();
        loadServicios();

        // Each of the three selection listeners calls loadPrecios, which does nothing further
        // until all three have a value. A selection cleared to null does not reload.
        tarifasList.getSelectionModel().selectedItemProperty().addListener((_ov,_o,_n)-> {
            if (_n != null)
                loadPrecios();
        });

        temporadasList.getSelectionModel().selectedItemProperty().addListener((_ov,_o,_n)-> {
            if (_n != null)
                loadPrecios();
        });

        serviciosList.getSelectionModel().selectedItemProperty().addListener((_ov,_o,_n)-> {
            if (_n != null)
                loadPrecios();
        });

        // Picking a price copies it into the editable final price, which the user can still change
        // afterwards.
        preciosList.getSelectionModel().selectedItemProperty().addListener((_ov,_o,_n)-> {
            if (_n != null) {
                precioFinalField.setBigDecimal(_n);
                refreshPrecioFinal();
            }
        });

        // Any edit of the final price, typed or set in code, recalculates the total.
        precioFinalField.textProperty().addListener((_ov,_o,_n)-> refreshPrecioFinal());

        ListViewHelper<Huesped> lvwHuespedes = new ListViewHelper<>(huespedesList);
        lvwHuespedes.setSelectionListener(this::showInfoHuesped);

        huespedesList.setItems(huespedesArray);

        // Runs last, so the listeners above react to the selections it makes.
        loadInfoEstadia();
    }

    /**
     * Resets the right side to empty so that each caller then shows exactly one panel.
     */
    private void hideAllPanels() {
        rightPanelLabel.setText(null);
        rightPanelContainer.setVisible(false);
        rightPanelContainer.getChildren().clear();
        huespedDetailsBox.setVisible(false);
    }

    private void loadClientes() {
        ObservableList<ListItem> clientes = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codcliente, nombrecliente from clientes order by nombrecliente", clientes);
        clientesList.setItems(clientes);
    }

    private void loadTarifas() {
        ObservableList<ListItem> tarifas = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codtarifa, nombretarifa from tarifas order by nombretarifa", tarifas);
        tarifasList.setItems(tarifas);
    }

    private void loadTemporadas() {
        ObservableList<ListItem> temporadas = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codtemporada, nombretemporada from temporadas order by nombretemporada", temporadas);
        temporadasList.setItems(temporadas);
    }

    private void loadServicios() {
        ObservableList<ListItem> servicios = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codservicio, nombreservicio from servicios order by nombreservicio", servicios);
        serviciosList.setItems(servicios);
    }

    private void loadPrecios() {
        // Clears the previous price choice first. This does not touch precioFinalField, because
        // the price listener ignores a null selection.
        preciosList.getSelectionModel().clearSelection();
        ListItem tarifa = tarifasList.getSelectionModel().getSelectedItem();
        ListItem temporada = temporadasList.getSelectionModel().getSelectedItem();
        ListItem servicio = serviciosList.getSelectionModel().getSelectedItem();
        if (tarifa == null || temporada == null || servicio == null)
            return;

        ObservableList<BigDecimal> precios = FXCollections.observableArrayList();
        // Prices are filtered by the room type codTipo taken from the active room as well as by
        // the three selections.
        data.getPrecios(tarifa.codigo, temporada.codigo, servicio.codigo, codTipo, precios);
        preciosList.setItems(precios);
    }

    private void refreshPrecioFinal() {
        BigDecimal total = calculateTotal();
        totalLabel.setText(Util.getSTNumberFormat(total));
    }

    /**
     * With a price of 50 and 3 nights, the total is 150 when data.tipoTarifa is 1. Otherwise it is
     * multiplied by the guest count, giving 300 for 2 guests, and 0 when the list is empty.
     */
    private BigDecimal calculateTotal() {
        BigDecimal precio = precioFinalField.getBigDecimal();
        BigDecimal dias = new BigDecimal(Util.getNochesFromInterval(fechaEntrada, fechaSalida));
        BigDecimal total;
        if (data.tipoTarifa == 1)
            total = precio.multiply(dias);
        else
            total = precio.multiply(dias).multiply(new BigDecimal(huespedesArray.size()));

        return total;
    }

    @FXML
    private void addHuespedButtonClicked() {
        hideAllPanels();
        rightPanelLabel.setText(Util.getLangString("btn_agregar_huesped").toUpperCase());

        if (updateHuespedPanel == null) {
            updateHuespedPanel = new UpdateHuespedController();
            updateHuespedPanel.setHuespedUpdatedListener((_documento)-> {
                addHuesped(_documento);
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
        rightPanelLabel.setText(Util.getLangString("lbl_buscar"));

        if (buscarHuespedPanel == null) {
            buscarHuespedPanel = new BuscarHuespedesController();
            buscarHuespedPanel.setHuespedSelectedListener((_documento)-> {
                addHuesped(_documento);
                updateHuespedesListDetails();
            });
        }
        loadNodeIntoRightPanelContainer(buscarHuespedPanel);

        rightPanelContainer.setVisible(true);
        buscarHuespedPanel.clearAndFocus();
    }

    /**
     * Adds the guest only when the document is found and is not already listed. The selection is
     * cleared in either case.
     */
    private void addHuesped(String _documento) {
        Huesped h = new Huesped();
        if (data.getHuesped(_documento, h) && !huespedesArray.contains(h))
            huespedesArray.add(h);
        huespedesList.getSelectionModel().clearSelection();
    }

    /**
     * Shows the guest's data and up to five recent stays, as limited by the argument passed to
     * getHuespedEstadias. The current stay is skipped, so four may remain.
     */
    private void showInfoHuesped(Huesped _h) {
        hideAllPanels();

        rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());

        infoHuespedBox.loadHuesped(_h);

        lastEstadiasBox.getChildren().clear();
        ObservableList<Estadia> estadias = FXCollections.observableArrayList();
        data.getHuespedEstadias(_h.documento, estadias, 5);
        for (Estadia e : estadias) {
            if (e.codEstadia != codEstadia) {
                EstadiaHuespedItemController item = new EstadiaHuespedItemController();
                // Each item's info action opens the details of the chosen stay as a sub-view.
                item.setInfoListener((_id)-> EslyHotel.wrapper.loadSubController(new InfoEstadiaController(_id), new ControlUserData(200, Util.getLangString("lbl_estadia"), 202, String.valueOf(_id), 1)));
                item.loadEstadia(e);
                lastEstadiasBox.getChildren().add(item);
            }
        }

        huespedDetailsBox.setVisible(true);
    }

    private void loadNodeIntoRightPanelContainer(Node _node) {
        rightPanelContainer.getChildren().clear();
        rightPanelContainer.getChildren().add(_node);
        // Anchoring all four sides at 0 makes the panel fill the container.
        AnchorPane.setBottomAnchor(_node, 0d);
        AnchorPane.setTopAnchor(_node, 0d);
        AnchorPane.setLeftAnchor(_node, 0d);
        AnchorPane.setRightAnchor(_node, 0d);
    }

    /**
     * If the stay is not found, nothing is loaded. If it has no active room, the dates, room type
     * and selections stay unset, but its guests are still loaded.
     */
    private void loadInfoEstadia() {
        Estadia e = new Estadia();
        if (data.getEstadia(codEstadia, e)) {
            Estadia.Habitacion eh = new Estadia.Habitacion();
            if (data.getEstadiaHabitacionActiva(codEstadia, eh)) {
                fechaEntrada = eh.fechaEntrada;
                // The estimated departure is used, so the night count and the total are based on
                // it.
                fechaSalida = eh.fechaSalidaEstimada;
                fechasLabel.setText(String.format("%s - %s", Util.getSTDateTime(fechaEntrada), Util.getSTDateTime(fechaSalida)));

                codTipo = eh.codTipo;
                habitacionLabel.setText(eh.nombreHabitacion);
                Util.loadImageFromImagePath(eh.foto, habitacionImage, 64, Util.IMAGE_HABITACION, 64);

                // Only the code is filled in; the loaded entry is found only if ListItem equality
                // goes by code. Servicio is picked last, so only then are all three set and the
                // price list is filled.
                clientesList.getSelectionModel().select(new ListItem(e.codCliente, ""));
                tarifasList.getSelectionModel().select(new ListItem(e.codTarifa, ""));
                temporadasList.getSelectionModel().select(new ListItem(e.codTemporada, ""));
                serviciosList.getSelectionModel().select(new ListItem(e.codServicio, ""));

                // Set after the servicio selection so that the stored price is kept. Because the
                // dates are already set, the resulting text change computes the total correctly.
                precioFinalField.setBigDecimal(e.precio);
                obsField.setText(e.obs);
            }

            List<String> documentos = new ArrayList<>();
            // Each document linked to the stay goes through addHuesped, so documents that cannot
            // be looked up are dropped from the list.
            data.getStringFieldList(String.format("select documento from estadias_huespedes where codestadia=%d", codEstadia), documentos);
            for (int i=0; i<documentos.size(); i++) {
                addHuesped(documentos.get(i));
            }

            // Updates the count, list height and total once, after all guests are in.
            updateHuespedesListDetails();
        }
    }

    @FXML
    private void saveButtonClicked() {
        ListItem cliente = clientesList.getSelectionModel().getSelectedItem();
        ListItem tarifa = tarifasList.getSelectionModel().getSelectedItem();
        ListItem temporada = temporadasList.getSelectionModel().getSelectedItem();
        ListItem servicio = serviciosList.getSelectionModel().getSelectedItem();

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


        Transaction t = new Transaction("sp_updateestadia");

        // Every call below runs inside this transaction. The first failure rolls back everything,
        // shows the call's error and stops.
        data.beginTransaction();

        t.addInteger("_codestadia", codEstadia, false);
        t.addInteger("_codcliente", cliente.codigo, false);
        t.addInteger("_codtarifa", tarifa.codigo, false);
        t.addInteger("_codtemporada", temporada.codigo, false);
        t.addInteger("_codservicio", servicio.codigo, false);
        t.addNumeric("_precio", precioFinalField.getBigDecimal());
        t.addVarchar("_obs", obsField.getText());
        t.addVarchar("_login", data.currentUser);

        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }

        // Guest links are replaced as a whole: all are deleted, then the current list is
        // reinserted. Removed guests disappear, and an empty list leaves the stay with no guests.
        t.prepareFunction("sp_deleteestadia_huespedes");
        t.addInteger("_codestadia", codEstadia, false);

        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }

        // The same call is reused for each guest; only the document parameter (index 1) changes
        t.prepareFunction("sp_insertestadia_huesped");
        t.addInteger("_codestadia", codEstadia, false);
        t.addVarchar("_documento", "");
        for (int i=0; i<huespedesArray.size(); i++) {
            Huesped h = huespedesArray.get(i);
            t.replaceVarchar(1, h.documento);

            if (!data.executeFunction(t)) {
                data.rollbackTransaction();
                Util.showFooterMessage(t.lastError, 3, false);
                return;
            }
        }

        // The commit happens only after every guest insert has succeeded.
        data.commitTransaction();
        Util.showFooterMessage("msg_operacion_ok", 1, true);

        if (updateListener != null)
            updateListener.updateComplete(codEstadia);

        Util.historyGoBack();
    }

    @FXML
    private void deleteButtonClicked() {
        Huesped h = new Huesped();
        h.documento = infoHuespedBox.getDocumento();
        huespedesArray.remove(h);
        updateHuespedesListDetails();
        hideAllPanels();
    }

    private void updateHuespedesListDetails() {
        Util.setCountLabel(huespedesCountLabel, huespedesArray.size());
        // Each row is given 40 pixels, so 3 guests give 120. An empty list keeps one row's height.
        double height = huespedesArray.size()*40;
        if (height <= 0)
            height = 40;
        huespedesList.setPrefHeight(height);
        // The guest count can change the total, so it is recalculated here.
        refreshPrecioFinal();
    }

    public void setUpdateListener(EslyHotel.UpdateCompleteListener _listener) {
        updateListener = _listener;
    }
}
