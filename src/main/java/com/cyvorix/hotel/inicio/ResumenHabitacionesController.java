/*
 * Fills a bar chart of room counts by room type, with one series for each room status, from the
 * rows that getResumenHabitacionesStatusTipo returns.
 */
package com.cyvorix.hotel.inicio;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.TableItem;
import com.cyvorix.hotel.db.data;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ScrollPane;

public class ResumenHabitacionesController extends ScrollPane {

	@FXML
	BarChart<String, Number> statusTipoChart;

	public ResumenHabitacionesController() {
		if (Util.loadFXML(this, "ResumenHabitaciones.fxml"))
			initializeUI();
	}

	private void initializeUI() {
		loadHabitacionesStatusTipo();
	}

	private void loadHabitacionesStatusTipo() {
		List<TableItem> resumen = new ArrayList<>();
		data.getResumenHabitacionesStatusTipo(resumen);

		// The escaped backslash in the format prints a single backslash between the two labels.
		statusTipoChart.setTitle(String.format("%s \\ %s", Util.getLangString("mnu_tipos_habitacion"),
				Util.getLangString("lbl_estado")));

		// A new series starts whenever codigo changes, so rows must arrive grouped by status. For
		// example, codes 1,1,2 give two series, one with two bars and one with one bar. Each row
		// adds a bar named by nombre with height CustomInt1.
		int codStatus = -1;
		XYChart.Series<String, Number> series = null;
		for (int i = 0; i < resumen.size(); i++) {
			if (resumen.get(i).codigo != codStatus) {
				codStatus = resumen.get(i).codigo;
				series = new XYChart.Series<>();
				series.setName(Util.getNombreHabitacionStatus(codStatus));
				statusTipoChart.getData().add(series);
			}
			series.getData().add(new XYChart.Data<String, Number>(resumen.get(i).nombre, resumen.get(i).CustomInt1));
		}
	}
}
