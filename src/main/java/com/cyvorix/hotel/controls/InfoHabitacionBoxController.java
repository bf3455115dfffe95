/*
 * Shows a room as a property grid. The grid has a picture header with the name and a two-line
 * subtitle of type and location, then capacity, a status row with its own style, the room's
 * feature names from a join query, and creation and edit rows. Each call clears the grid and reads
 * column widths from paneWidth.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Habitacion;
import com.cyvorix.hotel.db.data;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class InfoHabitacionBoxController extends GridPane{

    @FXML
    ColumnConstraints propertyColumn;
    @FXML
    ColumnConstraints valueColumn;

    public double paneWidth = 300;

    public InfoHabitacionBoxController() {
        Util.loadFXML(this, "InfoGridBox.fxml");
    }

    public void loadHabitacion(Habitacion _h) {
        getChildren().clear();
        getRowConstraints().clear();
        propertyColumn.setPrefWidth(120);
        valueColumn.setPrefWidth(paneWidth - 122);
        Util.addGridPictureTitleProperty(_h.foto, Util.IMAGE_HABITACION, 120, false,
                _h.nombreHabitacion, String.format("%s\r\n%s", _h.nombreTipo, _h.nombreUbicacion), this);
        Util.addGridProperty(Util.getLangString("lbl_capacidad"), String.valueOf(_h.capacidad), this);
        // The status row gets an extra style: white text and padding, followed by the color style
        // the room returns for its status.
        Util.addGridProperty(Util.getLangString("lbl_estado"), _h.getNombreStatus(),
                String.format("-fx-text-fill: white; -fx-padding: 1 6 1 6; %s", _h.getStatusStyleColor()), this);
        List<String> items = new ArrayList<>();
        // Feature names are collected by room code into items and shown through List.toString, for
        // example "[A, B]", or "[]" when the room has none.
        data.getStringFieldList(String.format("select b.nombrecaracteristica from habitaciones_caracteristicas as a "
                + "inner join caracteristicas as b on a.codcaracteristica=b.codcaracteristica "
                + "where a.codhabitacion=%d", _h.codHabitacion), items);
        Util.addGridProperty(Util.getLangString("mnu_caracteristicas"), items.toString(), this);
        Util.addGridAuthProperty(_h.fechaRegistro, _h.loginRegistro, _h.fechaEdicion, _h.loginEdicion, this);
    }
}
