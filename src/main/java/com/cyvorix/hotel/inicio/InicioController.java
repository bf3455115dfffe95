/*
 * Builds the start dashboard: guest totals, counts of stays due and overdue, two pie charts and a
 * grid of rooms by location. After the FXML loads, and again on each refresh click, the shared
 * data holder is updated only when it reports that a refresh is due. Four display steps then read
 * its fields. All the updates and display steps are posted with Platform.runLater, which runs
 * tasks in posting order, so the displays read the values left by the updates queued before them.
 * The three click handlers open detail screens through the application wrapper.
 */
package com.cyvorix.hotel.inicio;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.SimpleTotalRowController;
import com.cyvorix.hotel.db.Habitacion;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.operaciones.ResumenController;
import com.cyvorix.hotel.otros.HuespedesController;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.VPos;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.TextAlignment;

public class InicioController extends AnchorPane {

	@FXML
	SimpleTotalRowController huespedesTotal;
	@FXML
	SimpleTotalRowController estadiasPorVencerTotal;
	@FXML
	SimpleTotalRowController estadiasVencidasTotal;
	@FXML
	PieChart huespedesGraph;
	@FXML
	PieChart habitacionesGraph;
	@FXML
	GridPane roomsGrid;

	/**
	 * initializeUI runs only if the FXML loaded, because it uses the controls that loading
	 * injects.
	 */
	public InicioController() {
		if (Util.loadFXML(this, "Inicio.fxml"))
			initializeUI();
	}

	private void initializeUI() {
		if (data.shouldRefreshInicio())
			refreshData();
		showData();
	}

	@FXML
	private void refreshButtonClicked() {
		if (data.shouldRefreshInicio())
			refreshData();
		showData();
	}

	/**
	 * Queues the updates without waiting for them, so updateLastUpdateDate runs at once, before
	 * any of the queued updates. updateTotalHabitacionStatus is posted twice: once with the guest
	 * summary and once on its own.
	 */
	private void refreshData() {
		Platform.runLater(() -> {
			data.updateResumenHuespedes();
			data.updateTotalHabitacionStatus();
		});
		Platform.runLater(() -> {
			data.updateEstadiasVencidas();
			data.updateEstadiasPorVencer();
		});
		Platform.runLater(() -> data.updateTotalHabitacionStatus());
		data.updateLastUpdateDate();
	}

	/**
	 * Each loader is a separate task, posted after any update tasks from refreshData, so it reads
	 * the data fields only after those tasks have run.
	 */
	private void showData() {
		Platform.runLater(() -> loadResumenHuespedes());
		Platform.runLater(() -> loadEstadiasResumen());
		Platform.runLater(() -> loadHabitacionesResumen());
		Platform.runLater(() -> showDisponibilidad());
	}

	@FXML
	private void currentGuestsClicked() {
		EslyHotel.wrapper.loadSubController(new HuespedesController(Util.getLangString("hash_vigentes")),
				new ControlUserData(100, Util.getLangString("lbl_otros"),
				101, Util.getLangString("lbl_huespedes"), 1));
	}

	@FXML
	private void porVencerClicked() {
		EslyHotel.wrapper.loadSubController(new ResumenController(Util.getLangString("hash_por_vencer")),
				new ControlUserData(100, Util.getLangString("mnu_operaciones"),
				101, Util.getLangString("lbl_resumen"), 1));
	}

	@FXML
	private void vencidasClicked() {
		EslyHotel.wrapper.loadSubController(new ResumenController(Util.getLangString("hash_vencidas")),
			new ControlUserData(100, Util.getLangString("mnu_operaciones"),
			101, Util.getLangString("lbl_resumen"), 1));
	}

	private void loadResumenHuespedes() {
		huespedesTotal.loadIntTotalData(Util.getLangString("lbl_huespedes_estadias"), data.__huespedes);
		ObservableList<PieChart.Data> pieData = FXCollections.observableArrayList();
		// Adds one slice per country entry, labelled with the name and the count on two lines;
		// setData replaces the slices from the previous display.
		data.__huespedesPaisArray.forEach(x -> pieData.add(new PieChart.Data(String.format("%s\r\n%d", x.nombre, x.intTotal),
				x.intTotal)));
		huespedesGraph.setData(pieData);
	}

	private void loadEstadiasResumen() {
		estadiasVencidasTotal.loadIntTotalData(Util.getLangString("lbl_estadias_vencidas"), data.__estadiasVencidas);
		estadiasPorVencerTotal.loadIntTotalData(Util.getLangString("lbl_estadias_por_vencer"), data.__estadiasPorVencer);
	}

	private void loadHabitacionesResumen() {
		ObservableList<PieChart.Data> pData = FXCollections.observableArrayList();
		// Slices are added in a fixed order, and the coloring loop below relies on that order.
		pData.add(new PieChart.Data(String.format("%s\r\n%d", Util.getLangString("lbl_disponible"), data.__totalDisponibles), data.__totalDisponibles));
		pData.add(new PieChart.Data(String.format("%s\r\n%d", Util.getLangString("lbl_ocupada"), data.__totalOcupadas), data.__totalOcupadas));
		pData.add(new PieChart.Data(String.format("%s\r\n%d", Util.getLangString("lbl_requiere_limpieza"), data.__totalLimpieza), data.__totalLimpieza));
		pData.add(new PieChart.Data(String.format("%s\r\n%d", Util.getLangString("lbl_inactiva"), data.__totalInactivas), data.__totalInactivas));
		habitacionesGraph.setData(pData);

		// i counts slices from 1 in insertion order. The first three slices get their own colors,
		// and the fourth, or any later slice, falls to the default inactive color.
		int i=0;
		for(PieChart.Data d : habitacionesGraph.getData()) {
			i++;
			switch (i) {
			case 1:// disponible
				d.getNode().setStyle(String.format("-fx-pie-color: %s;", Util.toRGBCode(data.colorDisponible)));
				break;
			case 2:// ocupada
				d.getNode().setStyle(String.format("-fx-pie-color: %s;", Util.toRGBCode(data.colorOcupada)));
				break;
			case 3:// requiere limpieza
				d.getNode().setStyle(String.format("-fx-pie-color: %s;", Util.toRGBCode(data.colorRequiereLimpieza)));
				break;
			default:// inactiva
				d.getNode().setStyle(String.format("-fx-pie-color: %s;", Util.toRGBCode(data.colorInactiva)));
				break;
			}
		}
	}

	private void showDisponibilidad() {
		// resumen_Habitaciones fills this list. Old rows and labels are cleared so that a refresh
		// does not stack a second grid on the first.
		List<Habitacion> habitaciones = new ArrayList<>();
		data.resumen_Habitaciones(habitaciones);
		roomsGrid.getRowConstraints().clear();
		roomsGrid.getChildren().clear();

		// Column 0 holds the location name and rooms fill columns 1 to 5; codUbicacion starts at
		// -1 so that the first room opens a location row.
		int codUbicacion = -1, column = 1, row = 0;
		for(Habitacion h: habitaciones) {
			// A new location row starts only when the code differs from the previous room's, so
			// one location's rooms share a block only if the list gives them in a row.
			if (h.codUbicacion != codUbicacion) {
				column = 1;
				RowConstraints r = new RowConstraints();
				r.setValignment(VPos.TOP);
				roomsGrid.getRowConstraints().add(r);
				row = roomsGrid.getRowConstraints().size()-1;
				Label lbl = new Label();
				lbl.setStyle("-fx-padding: 0 10 0 0;");
				lbl.setText(h.nombreUbicacion);
				// No column index is set here, so the name sits in column 0.
				GridPane.setRowIndex(lbl, row);
				roomsGrid.getChildren().add(lbl);
				codUbicacion = h.codUbicacion;
			}
			Label lbl = new Label();
			lbl.setPrefWidth(120);
			lbl.setPrefHeight(50);
			lbl.setTextAlignment(TextAlignment.CENTER);
			lbl.setStyle(String.format("-fx-border-width:3px; -fx-border-color: %s; -fx-border-insets: 2px; -fx-padding: 0 2 0 4", h.getStatusRGBCode()));
			// A room with status code 2 and a registration date shows the short date on a second
			// line under its name.
			if ((h.codStatus == 2) && (h.fechaRegistro != null))
				lbl.setText(String.format("%s\r\n%s", h.nombreHabitacion, Util.getSTShortDate(h.fechaRegistro)));
			else
				lbl.setText(h.nombreHabitacion);
			GridPane.setColumnIndex(lbl, column);
			GridPane.setRowIndex(lbl, row);
			roomsGrid.getChildren().add(lbl);
			// Wraps after the fifth room. For example, seven rooms in one location fill columns
			// 1-5 of its first row and columns 1-2 of a new row.
			if (++column > 5) {
				column = 1;
				RowConstraints r = new RowConstraints();
				r.setValignment(VPos.TOP);
				roomsGrid.getRowConstraints().add(r);
				row = roomsGrid.getRowConstraints().size()-1;
			}
		}
	}
}
