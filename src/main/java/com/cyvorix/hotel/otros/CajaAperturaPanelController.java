/*
 * Lets the user open a cash register and suggests an opening balance. loadCaja fills the header
 * with the register's name and, when the register has an earlier close, who closed it, when, the
 * closing balance and any comments. That closing balance is then proposed as the opening balance.
 * The open button checks that the register is closed and that the current user has no other open
 * register. It then runs the sp_aperturacaja database function inside a transaction and rolls back
 * on failure. loadCaja must run first, because it stores the register code the button uses.
 */
package com.cyvorix.hotel.otros;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.NumericTextField;
import com.cyvorix.hotel.db.Caja;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class CajaAperturaPanelController extends VBox {

    @FXML
    VBox headerBox;
    @FXML
    NumericTextField saldoField;
    @FXML
    TextField obsField;

    /**
     * Called with 0 only after a successful commit; when it is null, opening still works but no
     * one is notified.
     */
    private EslyHotel.UpdateCompleteListener updateListener;
    /**
     * Set by loadCaja and read by openButtonClicked; it stays 0 until loadCaja has been called.
     */
    private int codCaja;

    public CajaAperturaPanelController() {
        Util.loadFXML(this, "CajaAperturaPanel.fxml");
    }

    public void loadCaja(int _codCaja) {
        // Clears the header first so that loading another register replaces the previous rows
        // instead of adding to them.
        headerBox.getChildren().clear();
        codCaja = _codCaja;
        // descripcion caja
        String nombreCaja = data.getStringField(
                String.format("select nombrecaja from cajas where codcaja=%d", _codCaja));
        Util.addProperty(Util.getLangString("lbl_nombre"), nombreCaja, headerBox);
        // datos cierre anterior
        Caja.Operacion operacion = new Caja.Operacion();
        // Returns true and fills operacion only when the register has an earlier close.
        if (data.getCajaUltimoCierre(_codCaja, operacion)) {
            Util.addProperty(Util.getLangString("lbl_cerrada_por"),
                    String.format("%s %s", operacion.loginCierre, Util.getSTDateTime(operacion.fechaCierre)),
                    headerBox);
            Util.addProperty(Util.getLangString("lbl_saldo_cierre"), Util.getSTNumberFormat(operacion.saldoCierre), headerBox);
            // Adds the comments row only when the close had text, so the header shows no empty
            // row.
            if (operacion.obsCierre.length() > 0)
                Util.addProperty(Util.getLangString("lbl_comentarios"), operacion.obsCierre, headerBox);
            // Carries the last closing balance forward as an editable suggestion, e.g. a close at
            // 150.00 pre-fills 150.00 as the opening balance.
            saldoField.setBigDecimal(operacion.saldoCierre);
        }
        else {
            // caja no tiene cierre
            saldoField.setBigDecimal(BigDecimal.ZERO);
        }
    }

    @FXML
    private void openButtonClicked() {
        // 1. confirma que esta cerrada la caja
        if (!data.isCajaCerrada(codCaja)) {
            Util.showFooterMessage("msg_caja_seleccionada_abierta", 2, true);
            return;
        }
        // 2. verifica que usuario no tiene otra caja abierta
        if (data.hasCajaAbierta(data.currentUser)) {
            Util.showFooterMessage("msg_usuario_caja_abierta", 2, true);
            return;
        }
        // 3. abre operacion en la caja
        Transaction t = new Transaction("sp_aperturacaja");
        // The transaction starts before the function runs so that a failure can be undone with
        // rollback.
        data.beginTransaction();
        t.addInteger("_codcaja", codCaja, false);
        t.addNumeric("_saldo", saldoField.getBigDecimal());
        t.addVarchar("_obs", obsField.getText());
        t.addVarchar("_login", data.currentUser);
        // On failure the work is rolled back, the function's error text is shown and the listener
        // is not called.
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        data.commitTransaction();
        // despues de abrir operacion en la caja:
        if (updateListener != null) updateListener.updateComplete(0);
    }

    public void setAperturaCompleteListener(EslyHotel.UpdateCompleteListener _listener) {
        updateListener = _listener;
    }

}
