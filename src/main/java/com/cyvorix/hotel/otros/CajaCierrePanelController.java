/*
 * Closes the open operation of a cash register. loadCaja shows the register name and who opened
 * the operation, when, and with what comments. It then adds three total rows: opening balance,
 * plus income, minus expenses. Their result is proposed as the closing balance. loadCaja also
 * remembers the open operation's code. closeButtonClicked needs the register to be open and that
 * code to be non-zero. It then calls sp_cierrecaja in a transaction with the register, the
 * operation, the balance, the comments and the current user, and notifies the listener only after
 * a commit.
 */
package com.cyvorix.hotel.otros;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.NumericTextField;
import com.cyvorix.hotel.controls.SimpleTotalRowController;
import com.cyvorix.hotel.db.Caja;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class CajaCierrePanelController extends VBox {

    @FXML
    VBox headerBox;
    /**
     * codOperacion is 0 when the last loadCaja found no open operation; closeButtonClicked treats
     * 0 as "nothing to close".
     */
    private int codCaja, codOperacion=0;
    @FXML
    NumericTextField saldoField;
    @FXML
    TextField obsField;

    private EslyHotel.UpdateCompleteListener updateListener;

    public CajaCierrePanelController() {
        Util.loadFXML(this, "CajaCierrePanel.fxml");
    }

    public void loadCaja(int _codCaja) {
        headerBox.getChildren().clear();
        codCaja = _codCaja;
        // descripcion caja
        String nombreCaja = data.getStringField(
                String.format("select nombrecaja from cajas where codcaja=%d", _codCaja));
        Util.addProperty(Util.getLangString("lbl_nombre"), nombreCaja, headerBox);
        // operacion abierta e ingresos/egresos
        codOperacion=0;
        Caja.Operacion operacion = new Caja.Operacion();
        // Returns true and fills operacion only when the register has an open operation.
        if (data.getCajaOperacionAbierta(_codCaja, operacion)) {
            codOperacion=operacion.codOperacion;
            // datos apertura de la operacion abierta en caja
            Util.addProperty(Util.getLangString("lbl_abierta_por"),
                    String.format("%s %s", operacion.loginApertura, Util.getSTDateTime(operacion.fechaApertura)),
                    headerBox);
            if (operacion.obsApertura.length() > 0)
                Util.addProperty(Util.getLangString("lbl_comentarios"), operacion.obsApertura, headerBox);
            // ingresos
            BigDecimal totalIngresos = data.getCajaOperacionTotalIngresos(operacion.codOperacion);
            // A null total is treated as zero so the sum at the end still works; expenses get the
            // same treatment below.
            if (totalIngresos == null) totalIngresos = BigDecimal.ZERO;
            // egresos
            BigDecimal totalEgresos = data.getCajaOperacionTotalEgresos(operacion.codOperacion);
            if (totalEgresos == null) totalEgresos = BigDecimal.ZERO;
            // totals
            Util.addSpaceToVBox(headerBox, 10.0);
            // Each row needs its own SimpleTotalRowController, because one node cannot be added to
            // headerBox twice.
            SimpleTotalRowController totalRow = new SimpleTotalRowController();
            totalRow.loadTotalData(Util.getLangString("lbl_saldo_apertura"), operacion.saldoApertura);
            headerBox.getChildren().add(totalRow);
            totalRow = new SimpleTotalRowController();
            totalRow.loadTotalData(String.format("+ %s", Util.getLangString("lbl_ingresos")), totalIngresos);
            headerBox.getChildren().add(totalRow);
            totalRow = new SimpleTotalRowController();
            totalRow.loadTotalData(String.format("- %s", Util.getLangString("lbl_egresos")), totalEgresos);
            headerBox.getChildren().add(totalRow);
            Util.addSpaceToVBox(headerBox, 10.0);
            // Suggested closing balance is opening plus income minus expenses, e.g. 100.00 +
            // 250.00 - 40.00 = 310.00.
            BigDecimal total = operacion.saldoApertura.add(totalIngresos);
            total = total.subtract(totalEgresos);
            saldoField.setBigDecimal(total);
        }
        else {
            // With no open operation the field shows zero and codOperacion stays 0, so the close
            // button refuses to act.
            saldoField.setBigDecimal(BigDecimal.ZERO);
        }
    }

    @FXML
    private void closeButtonClicked() {
        // 1. confirma que esta abierta la caja
        if (data.isCajaCerrada(codCaja)) {
            Util.showFooterMessage("msg_caja_cerrada", 2, true);
            return;
        }
        // 2. confirma operacion abierta
        if (codOperacion==0) {
            Util.showFooterMessage("msg_necesario_caja_abierta", 2, true);
            return;
        }
        // 3. ejecuta operacion
        data.beginTransaction();
        Transaction t = new Transaction("sp_cierrecaja");
        t.addInteger("_codcaja", codCaja, false);
        t.addInteger("_codoperacion", codOperacion, false);
        // Sends whatever amount the user left in the field, which may differ from the computed
        // total.
        t.addNumeric("_saldo", saldoField.getBigDecimal());
        t.addVarchar("_obs", obsField.getText());
        t.addVarchar("_login", data.currentUser);
        // On failure the transaction is rolled back and the error is shown; the listener is not
        // called.
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        data.commitTransaction();
        // despues de cerrar operacion en la caja:
        if (updateListener != null) updateListener.updateComplete(0);
    }

    public void setCierreCompleteListener(EslyHotel.UpdateCompleteListener _listener) {
        updateListener = _listener;
    }
}
