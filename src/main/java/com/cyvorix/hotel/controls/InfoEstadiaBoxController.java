/*
 * Shows one hotel stay as a property grid built on the shared grid layout. The grid has a picture
 * header, descriptive rows, a sales, payments and debt block computed from two data totals, and
 * creation and edit rows. A caller passes either a filled Estadia or a stay code; the code is
 * looked up first and, on success, goes through the same record path. Each successful load
 * rebuilds the grid from scratch.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.data;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class InfoEstadiaBoxController extends GridPane{

    @FXML
    ColumnConstraints propertyColumn;
    @FXML
    ColumnConstraints valueColumn;

    public double paneWidth = 300;
    /**
     * Holds the code of the stay last shown; it stays 0 until a load succeeds, and the totals
     * queries below read it.
     */
    public int codEstadia = 0;

    public InfoEstadiaBoxController() {
        Util.loadFXML(this, "InfoGridBox.fxml");
    }

    /**
     * Clears children and row constraints first, so repeated calls replace the rows instead of
     * stacking them. Set paneWidth before calling, because the column widths are read from it
     * here.
     */
    public void loadEstadia(Estadia _e) {
        codEstadia = _e.codEstadia;
        getChildren().clear();
        getRowConstraints().clear();
        propertyColumn.setPrefWidth(120);
        // The property column is fixed at 120 and the value column takes the rest less 2: with
        // paneWidth 300 the value column gets 178.
        valueColumn.setPrefWidth(paneWidth - 122);
        StringBuilder str = new StringBuilder();
        // The reservation line goes above the room name only for a non-zero reservation code;
        // otherwise the subtitle is just the room name.
        if (_e.codReservacion != 0) {
            str.append(String.format(Util.getLangString("lbl_reservacion_x"), _e.codReservacion)).append("\r\n");
        }
        str.append(_e.nombreHabitacion);
        Util.addGridPictureTitleProperty(_e.foto, Util.IMAGE_HABITACION, 120, false,
                String.format(Util.getLangString("lbl_estadia_x"), _e.codEstadia), str.toString(), this);
        Util.addGridProperty(Util.getLangString("lbl_cliente"), _e.nombreCliente, this);
        Util.addGridProperty(Util.getLangString("lbl_tarifa"), _e.nombreTarifa, this);
        Util.addGridProperty(Util.getLangString("lbl_temporada"), _e.nombreTemporada, this);
        Util.addGridProperty(Util.getLangString("lbl_servicio"), _e.nombreServicio, this);
        Util.addGridProperty(Util.getLangString("lbl_comentarios"), _e.obs, this);
        Util.addGridProperty(Util.getLangString("lbl_precio"), Util.getSTNumberFormat(_e.precio), this);
        Util.addGridProperty(Util.getLangString("lbl_tipo_tarifa"), _e.getNombreTipoTarifa(), this);
        Util.addGridSeparator(this);
        // Both totals are queried by the code stored at the top of this method, not read from the
        // record.
        BigDecimal ventas = data.getTotalEstadiaVentas(codEstadia);
        BigDecimal pagos = data.getTotalEstadiaPagos(codEstadia);
        Util.addGridProperty(Util.getLangString("lbl_total_ventas"), Util.getSTNumberFormat(ventas), this);
        Util.addGridProperty(Util.getLangString("lbl_menos_pagos"), Util.getSTNumberFormat(pagos), this);
        // Debt is sales minus payments, for example 500.00 - 320.00 = 180.00; it goes negative
        // when payments exceed sales.
        BigDecimal deuda = ventas.subtract(pagos);
        Util.addGridProperty(Util.getLangString("lbl_deuda"), Util.getSTNumberFormat(deuda), this);
        Util.addGridSeparator(this);
        Util.addGridProperty(Util.getLangString("lbl_creado_por"),
                String.format("%s %s", _e.loginRegistro, Util.getSTDateTime(_e.fechaRegistro)), this);
        Util.addGridProperty(Util.getLangString("lbl_actualizado_por"),
                String.format("%s %s", _e.loginEdicion, Util.getSTDateTime(_e.fechaEdicion)), this);
    }

    /**
     * When the lookup fails nothing is redrawn, so the previous rows and codEstadia stay as they
     * were.
     */
    public void loadEstadia(int _codEstadia) {
        Estadia e = new Estadia();
        if (data.getEstadia(_codEstadia, e)) {
            loadEstadia(e);
        }
    }
}
