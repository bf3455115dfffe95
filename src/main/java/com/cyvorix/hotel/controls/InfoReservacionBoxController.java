/*
 * Shows a reservation as a property grid. The grid has a picture header titled with the
 * reservation code and subtitled with its entry and exit date-times, then descriptive, status,
 * price and total rows, and creation and edit rows. Callers pass either a filled record or a code
 * that is looked up first; only a successful lookup redraws, and the last shown code is kept in
 * codReservacion.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Reservacion;
import com.cyvorix.hotel.db.data;

import javafx.fxml.FXML;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class InfoReservacionBoxController extends GridPane {
    @FXML
    ColumnConstraints propertyColumn;
    @FXML
    ColumnConstraints valueColumn;

    public double paneWidth = 300;
    /**
     * Code of the reservation last shown; 0 until a load succeeds.
     */
    public int codReservacion = 0;

    public InfoReservacionBoxController() {
        Util.loadFXML(this, "InfoGridBox.fxml");
    }

    public void loadReservacion(Reservacion _r) {
        codReservacion = _r.codReservacion;
        getChildren().clear();
        getRowConstraints().clear();
        propertyColumn.setPrefWidth(120);
        // With paneWidth 300 the value column gets 178.
        valueColumn.setPrefWidth(paneWidth - 122);
        // The subtitle puts the entry date-time on the first line and the exit date-time on the
        // second.
        Util.addGridPictureTitleProperty(_r.foto, Util.IMAGE_HABITACION, 120, false,
                String.format(Util.getLangString("lbl_reservacion_x"), _r.codReservacion),
                String.format("%s\r\n%s", Util.getSTDateTime(_r.fechaEntrada), Util.getSTDateTime(_r.fechaSalida)), this);
        Util.addGridProperty(Util.getLangString("lbl_tipo"), _r.nombreTipo, this);
        Util.addGridProperty(Util.getLangString("lbl_habitacion"), _r.nombreHabitacion, this);
        Util.addGridProperty(Util.getLangString("lbl_cliente"), _r.nombreCliente, this);
        Util.addGridProperty(Util.getLangString("lbl_tarifa"), _r.nombreTarifa, this);
        Util.addGridProperty(Util.getLangString("lbl_temporada"), _r.nombreTemporada, this);
        Util.addGridProperty(Util.getLangString("lbl_servicio"), _r.nombreServicio, this);
        Util.addGridProperty(Util.getLangString("lbl_comentarios"), _r.obs, this);
        Util.addGridProperty(Util.getLangString("lbl_estado"), _r.getNombreStatus(), this);
        // Price and total go on separate rows, both through the shared number format.
        Util.addGridProperty(Util.getLangString("lbl_precio"), Util.getSTNumberFormat(_r.precio), this);
        Util.addGridProperty(Util.getLangString("lbl_total"), Util.getSTNumberFormat(_r.total), this);
        Util.addGridProperty(Util.getLangString("lbl_tipo_tarifa"), _r.getNombreTipoTarifa(), this);
        // Each audit row shows the login followed by the formatted date-time, separated by one
        // space.
        Util.addGridProperty(Util.getLangString("lbl_creado_por"),
                String.format("%s %s", _r.loginRegistro, Util.getSTDateTime(_r.fechaRegistro)), this);
        Util.addGridProperty(Util.getLangString("lbl_actualizado_por"),
                String.format("%s %s", _r.loginEdicion, Util.getSTDateTime(_r.fechaEdicion)), this);
    }

    /**
     * When the lookup fails nothing is redrawn and codReservacion keeps its previous value.
     */
    public void loadReservacion(int _codReservacion) {
        Reservacion r = new Reservacion();
        if (data.getReservacion(_codReservacion, r)) {
            loadReservacion(r);
        }
    }
}
