/*
 * Lists stays filtered by four side lists (room type, rate, location, service) or by a search
 * text, and opens a stay's detail view when a row is selected. Each filter list starts with an
 * entry of code 0 meaning all. Any selection change reloads the stays using the four selected
 * codes and clears the search field. A search replaces the list with stays about to expire,
 * expired stays or a text match, chosen by comparing the text with two localized keywords; an
 * empty search falls back to filter mode. The detail view gets a listener that reloads the
 * filtered list when it reports a change.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.EstadiaListCell;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.data;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;

public class ResumenController extends AnchorPane {

    @FXML ListView<ListItem> tiposList;
    @FXML ListView<ListItem> tarifasList;
    @FXML ListView<ListItem> ubicacionesList;
    @FXML ListView<ListItem> serviciosList;
    @FXML TextField buscarField;
    @FXML ListView<Estadia> lista;
    @FXML Label countLabel;

    //region Initialize
    public ResumenController() {
        if(Util.loadFXML(this, "Resumen.fxml"))
            initializeUI();
    }

    /**
     * Initialization already loaded the filtered list, so the keyword search then replaces it.
     */
    public ResumenController(String _keyword) {
        if(Util.loadFXML(this, "Resumen.fxml"))
            initializeUI();
        buscarField.setText(_keyword);
        buscarEstadias(_keyword);
    }

    private void initializeUI() {
        // Null comes from a cleared selection and is ignored so no reload runs with a missing
        // filter.
        tiposList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue==null) return;
            loadEstadias();
        });
        tarifasList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue==null) return;
            loadEstadias();
        });
        ubicacionesList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue==null) return;
            loadEstadias();
        });
        serviciosList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue==null) return;
            loadEstadias();
        });

        lista.setCellFactory(listView -> new EstadiaListCell());
        ListViewHelper<Estadia> lvwEstadias=new ListViewHelper<>(lista);
        lvwEstadias.setSelectionListener(_itemData-> loadEstadia(_itemData.codEstadia));

        // Enter searches and selects the field's text so the next typing replaces it.
        buscarField.setOnKeyPressed(keyEvent -> {
            if(keyEvent.getCode()== KeyCode.ENTER) {
                buscarEstadias(buscarField.getText());
                buscarField.selectAll();
            }});

        // Each selectFirst below fires its list's listener, but loadEstadias returns early until
        // all four lists have a selection, so the stays are actually loaded once, when
        // serviciosList selects its first item.
        loadAllTipos();
        loadAllTarifas();
        loadAllUbicaciones();
        loadAllServicios();
    }
    //endregion

    //region Show estadia
    private void loadEstadia(int _codEstadia) {
        InfoEstadiaController infoEstadia=new InfoEstadiaController(_codEstadia);
        infoEstadia.setMustRefreshListener(_id-> loadEstadias());
        // Opens the stay detail as a sub-view of the main wrapper, tagged with the stay code as
        // text; when it asks for a refresh, the filtered list is reloaded.
        EslyHotel.wrapper.loadSubController(infoEstadia, new ControlUserData(200, Util.getLangString("lbl_estadia"), 201, String.valueOf(_codEstadia), 1));
    }
    //endregion

    //region Load lists and data
    private void loadAllTipos() {
        ObservableList<ListItem> array=FXCollections.observableArrayList();
        // The code 0 entry goes first so selectFirst picks it and loadEstadias passes 0 for this
        // filter.
        array.add(new ListItem(0, Util.getLangString("lbl_todos")));

        data.getIntStringFieldList("select codtipo, nombretipo from tiposhabitacion order by nombretipo", array);
        tiposList.setItems(array);
        tiposList.getSelectionModel().selectFirst();
    }

    private void loadAllTarifas() {
        ObservableList<ListItem> array=FXCollections.observableArrayList();
        array.add(new ListItem(0, Util.getLangString("lbl_todas")));

        data.getIntStringFieldList("select codtarifa, nombretarifa from tarifas order by nombretarifa", array);
        tarifasList.setItems(array);
        tarifasList.getSelectionModel().selectFirst();
    }

    private void loadAllUbicaciones() {
        ObservableList<ListItem> array=FXCollections.observableArrayList();
        array.add(new ListItem(0, Util.getLangString("lbl_todas")));

        data.getIntStringFieldList("select codubicacion, nombreubicacion from ubicaciones order by nombreubicacion", array);
        ubicacionesList.setItems(array);
        ubicacionesList.getSelectionModel().selectFirst();
    }

    private void loadAllServicios() {
        ObservableList<ListItem> array=FXCollections.observableArrayList();
        array.add(new ListItem(0, Util.getLangString("lbl_todos")));

        data.getIntStringFieldList("select codservicio, nombreservicio from servicios order by nombreservicio", array);
        serviciosList.setItems(array);
        serviciosList.getSelectionModel().selectFirst();
    }
    //endregion

    private void loadEstadias() {
        ListItem tipo=tiposList.getSelectionModel().getSelectedItem();
        ListItem tarifa=tarifasList.getSelectionModel().getSelectedItem();
        ListItem ubicacion=ubicacionesList.getSelectionModel().getSelectedItem();
        ListItem servicio=serviciosList.getSelectionModel().getSelectedItem();

        // Guards the start-up case where later lists have no selection yet.
        if(tipo==null || tarifa==null || ubicacion==null || servicio==null) return;
        // The search text is cleared so the field no longer suggests the list is a search result.
        buscarField.clear();

        ObservableList<Estadia> estadias=FXCollections.observableArrayList();
        data.getEstadiasResumen(tipo.codigo, tarifa.codigo, ubicacion.codigo, servicio.codigo, estadias);
        lista.setItems(estadias);
        Util.setCountLabel(countLabel, estadias.size());
    }

    public void buscarEstadias(String _expression) {
        // An empty search returns to the filtered list.
        if(_expression.length()==0) {
            loadEstadias();
            return;
        }
        ObservableList<Estadia> estadias=FXCollections.observableArrayList();

        // Case-insensitive match against the localized keywords picks a preset query; any other
        // text is a free-text search over active stays.
        if(_expression.equalsIgnoreCase(Util.getLangString("hash_por_vencer")))
            data.getEstadiasActivasPorVencer(estadias);
        else if(_expression.equalsIgnoreCase(Util.getLangString("hash_vencidas")))
            data.getEstadiasActivasVencidas(estadias);
        else
            data.getEstadiasActivasBusqueda(_expression, estadias);

        lista.setItems(estadias);
        Util.setCountLabel(countLabel, estadias.size());
    }

    @FXML
    private void searchButtonClicked() {
        // Same search as pressing Enter, but without selecting the field's text afterwards.
        buscarEstadias(buscarField.getText());
    }
}
