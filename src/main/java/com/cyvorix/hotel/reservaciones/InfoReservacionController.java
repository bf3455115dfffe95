/*
 * Shows one reservation's details, its guests and a summary of its payments by payment type, with
 * edit, payments and delete actions. The constructor loads the FXML and fills the view from the
 * data layer only if that load succeeds. Edit and payments open as sub-screens through the app
 * wrapper, each with a listener: after an edit the whole view reloads, after payments only the
 * payment summary does. Deleting runs a stored procedure inside a database transaction, then
 * notifies the listener the caller set and goes back in navigation history.
 */
package com.cyvorix.hotel.reservaciones;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.InfoReservacionBoxController;
import com.cyvorix.hotel.controls.SimpleTotalRowController;
import com.cyvorix.hotel.db.Huesped;
import com.cyvorix.hotel.db.Pago;
import com.cyvorix.hotel.db.Reservacion;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.operaciones.PagosController;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class InfoReservacionController extends AnchorPane {
    /**
     * Fixed for the life of the view; every load, edit, payment and delete action uses this code.
     */
    private final int codReservacion;

    @FXML InfoReservacionBoxController infoBox;
    @FXML VBox huespedesBox;
    @FXML VBox pagosBox;

    @FXML Button pagosButton;
    @FXML Button deleteButton;
    @FXML Button editButton;

    public InfoReservacionController(int _codReservacion) {
        codReservacion = _codReservacion;

        // If the FXML fails to load, the injected fields stay unset, so nothing else is
        // initialized.
        if (Util.loadFXML(this, "InfoReservacion.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        infoBox.paneWidth = 380;

        loadInfoReservacion();

        // Each button is disabled unless the user's permission set holds its code: 305 for delete,
        // 306 for payments and 303 for edit.
        deleteButton.setDisable(!data.permisos.contains(305));
        pagosButton.setDisable(!data.permisos.contains(306));
        editButton.setDisable(!data.permisos.contains(303));
    }

    private void loadInfoReservacion() {
        Reservacion r = new Reservacion();

        // getReservacion fills r and reports success; on failure the view, including button
        // visibility, is left as it was.
        if (data.getReservacion(codReservacion, r)) {
            infoBox.loadReservacion(r);

            ObservableList<Huesped> huespedes = FXCollections.observableArrayList();
            data.getHuespedes(codReservacion, 0, huespedes);

            // Clearing first keeps a reload after an edit from appending a second copy of the
            // guest list.
            huespedesBox.getChildren().clear();
            for (Huesped h : huespedes) {
                Label hLabel = new Label();
                hLabel.setText(h.toString());
                huespedesBox.getChildren().add(hLabel);
            }

            loadResumenPagos();

            // Payments and edit are shown only for status 1 or 2 and hidden for any other status;
            // this visibility is separate from the permission-based disabling.
            if (r.status == 1 || r.status == 2) {
                pagosButton.setVisible(true);
                editButton.setVisible(true);
            } else {
                pagosButton.setVisible(false);
                editButton.setVisible(false);
            }
        }
    }

    @FXML
    private void editButtonClicked() {
        UpdateReservacionController ur = new UpdateReservacionController(codReservacion);

        // A completed edit reloads everything, so the details, guests and payments all reflect the
        // change.
        ur.setUpdateListener(_id -> loadInfoReservacion());

        EslyHotel.wrapper.loadSubController(ur, new ControlUserData(300, Util.getLangString("lbl_reservacion"), 304, String.valueOf(codReservacion), 1));
    }

    @FXML
    private void deleteButtonClicked() {
        Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
        // Deletion happens only through the confirm box's OK callback.
        EslyHotel.wrapper.setConfirmOKClicked(this::deleteReservacion);
    }

    @FXML
    private void pagosButtonClicked() {
        PagosController pagos = new PagosController();

        // Only the payment rows are rebuilt after payments change; the reservation details are not
        // reloaded.
        pagos.setUpdateCompleteListener(_id -> loadResumenPagos());
        pagos.setReservacion(codReservacion);

        EslyHotel.wrapper.loadSubController(pagos, new ControlUserData(300, String.format(Util.getLangString("lbl_reservacion_x"), codReservacion), 304, Util.getLangString("mnu_pagos"), 1));
    }

    private void deleteReservacion() {
        Transaction t = new Transaction("sp_deletereservacion");
        t.addInteger("_codReservacion", codReservacion, false);

        // On success the change is committed; on failure it is rolled back, the error is shown in
        // the footer, and the early return skips the listener and navigation.
        data.beginTransaction();

        if (data.executeFunction(t)) {
            data.commitTransaction();

            Util.showFooterMessage("msg_operacion_ok", 1, true);
        } else {
            data.rollbackTransaction();

            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }

        // The listener is optional and receives the deleted reservation's code so the caller can
        // refresh itself.
        if (updateListener != null)
            updateListener.updateComplete(codReservacion);

        Util.historyGoBack();
    }

    private EslyHotel.UpdateCompleteListener updateListener = null;

    public void setUpdateListener(EslyHotel.UpdateCompleteListener _listener) {
        updateListener = _listener;
    }

    /**
     * Rebuilds the payment box with one total row per returned Pago, showing its payment type name
     * and amount; the box is cleared first so repeated calls don't stack rows.
     */
    private void loadResumenPagos() {
        ObservableList<Pago> resumenPagos = FXCollections.observableArrayList();

        data.getResumenClientePagos(-1, codReservacion, -1, resumenPagos);

        pagosBox.getChildren().clear();

        for (Pago p : resumenPagos) {
            SimpleTotalRowController vController = new SimpleTotalRowController();

            vController.loadTotalData(p.getNombreTipoPago(), p.monto);

            pagosBox.getChildren().add(vController);
        }
    }
}
