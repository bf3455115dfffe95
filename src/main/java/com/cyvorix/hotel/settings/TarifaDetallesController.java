/*
 * Shows the price rows of one tarifa, filtered by a room-type list and a service list. Each list
 * starts with a code-0 lbl_todos entry. A change of selection in either list rebuilds the rows:
 * the two selected codes and the tarifa code go to data.getTarifasPrecios, and each returned
 * TarifaPrecio becomes a TarifaDetalleRowController in tarifaContainer. The tarifa code is set
 * once, in the constructor, and used for every query and row.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.TarifaPrecio;
import com.cyvorix.hotel.db.data;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class TarifaDetallesController extends AnchorPane {
	
    @FXML ListView<ListItem> tiposList;
    @FXML ListView<ListItem> serviciosList;
    @FXML VBox tarifaContainer;
	
    /**
     * Code of the tarifa being shown. Every price query and every row built below uses it.
     */
    private final int codTarifa;

	public TarifaDetallesController(int _codTarifa ) {
		this.codTarifa = _codTarifa;
		// List setup is skipped when the FXML fails to load.
		if (Util.loadFXML(this, "TarifaDetalles.fxml")) {
			initializeUI();
		}
	}
	
	private void initializeUI() {
		// The listeners are added before the lists are filled and preselected, so the selectFirst
		// calls below trigger the first load.
		this.tiposList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> loadTarifaRows());
		this.serviciosList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> loadTarifaRows());
		loadTipos();
		loadServicios();
		// This call fires while serviciosList has no selection yet, so loadTarifaRows returns
		// early. The next line's selectFirst performs the actual load.
		this.tiposList.getSelectionModel().selectFirst();
		this.serviciosList.getSelectionModel().selectFirst();
	}
	
    private void loadTipos() {
        ObservableList<ListItem> tipos = FXCollections.observableArrayList();
        // The code-0 entry is placed first, ahead of the rows the query appends ordered by name.
        tipos.add(new ListItem(0, Util.getLangString("lbl_todos")));
        data.getIntStringFieldList("select codtipo, nombretipo from tiposhabitacion order by nombretipo", tipos);
        this.tiposList.setItems(tipos);
    }
    
    private void loadServicios() {
        ObservableList<ListItem> servicios = FXCollections.observableArrayList();
        servicios.add(new ListItem(0, Util.getLangString("lbl_todos")));
        data.getIntStringFieldList("select codservicio, nombreservicio from servicios order by nombreservicio", servicios);
        this.serviciosList.setItems(servicios);
    }
    
    private void loadTarifaRows() {
    	ListItem tipo = this.tiposList.getSelectionModel().getSelectedItem();
    	ListItem servicio = this.serviciosList.getSelectionModel().getSelectedItem();
    	// Both filters must have a selection. If either is missing, the rows currently shown stay
    	// in place.
    	if ((tipo == null) || (servicio == null))
    		return;
		List<TarifaPrecio> rows = new ArrayList<TarifaPrecio>();
    	data.getTarifasPrecios(this.codTarifa, tipo.codigo, servicio.codigo, rows);
		// Old rows are removed first, so the container holds only the result for the current pair
		// of filters.
		this.tarifaContainer.getChildren().clear();
		for (int i = 0; i < rows.size(); i++) {
			TarifaPrecio item = rows.get(i);
			TarifaDetalleRowController row = new TarifaDetalleRowController();
			// Joins the three names with padded bars. For example, nombreTipo A, nombreTemporada B
			// and nombreServicio C give "A  |  B  |  C".
			row.tarifaLabel.setText(String.format("%s  |  %s  |  %s", item.nombreTipo, item.nombreTemporada, item.nombreServicio));
			this.tarifaContainer.getChildren().add(row);
			// Gives the row its full key (tarifa, codTipo, codTemporada, codServicio) and the four
			// prices precio1 to precio4.
			row.setTarifaData(this.codTarifa, item.codTipo, item.codTemporada, item.codServicio, item.precio1, item.precio2, item.precio3, item.precio4);
		}

    }
}
