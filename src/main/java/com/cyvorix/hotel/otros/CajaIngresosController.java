/*
 * Shows the income entries of one cash-register operation in a list, with a right-hand panel that
 * switches between the details of the picked entry and a form for a new one. The constructor loads
 * the FXML and, only when that succeeds, wires the list and fills the currency combo and the entry
 * list. Selecting a row shows its details, and delete later reads the entry code from that info
 * box. Save and delete each call a stored function through data, then hide the panels and reload
 * the list from the database so the count label follows.
 */
package com.cyvorix.hotel.otros;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.CajaIngresoListCell;
import com.cyvorix.hotel.controls.InfoCajaIngresoBoxController;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.NumericTextField;
import com.cyvorix.hotel.db.Caja;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import java.math.BigDecimal;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class CajaIngresosController extends AnchorPane {
    @FXML
    Label                  countLabel;
    @FXML
    Label                  rightPanelLabel;
    @FXML
    ListView<Caja.Ingreso> lista;
    @FXML
    InfoCajaIngresoBoxController infoCajaIngresoBox;
    @FXML
    VBox                   ingresoBox;
    @FXML
    VBox                   newIngresoBox;
    @FXML
    NumericTextField       montoField;
    @FXML
    ComboBox<ListItem>     monedasList;
    @FXML
    TextField              obsField;
    @FXML
    TextField              referenciaField;

    private final int codCaja;
    /**
     * Operation code used both to load the entries and to insert new ones; saveButtonClicked
     * treats 0 as no open register and refuses to save.
     */
    private final int codOperacion;

    public CajaIngresosController(int _codCaja, int _codOperacion) {
        codCaja     = _codCaja;
        codOperacion = _codOperacion;

        // initializeUI runs only when the FXML loaded, since it touches the @FXML fields that
        // loading injects.
        if (Util.loadFXML(this, "CajaIngresos.fxml")) {
            initializeUI();
        }
    }
    private void initializeUI() {
        // Init Info Ingreso Box
        infoCajaIngresoBox.paneWidth  = 395.0;

        // Setup cell factory
        lista.setCellFactory(view -> new CajaIngresoListCell());
        ListViewHelper<Caja.Ingreso> lvwHelper = new ListViewHelper<>(lista);
        // Picking a row swaps the right panel to the details of that entry.
        lvwHelper.setSelectionListener(_itemData -> {
            showInfoIngreso(_itemData);
        });
        loadMonedas();
        loadCajaIngresos();
    }

    public void showInfoIngreso(Caja.Ingreso _i) {
        // Both panels are hidden first so only the details panel ends up visible.
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
        infoCajaIngresoBox.loadCajaIngreso(_i);
        ingresoBox.setVisible(true);
    }

    @FXML
    private void newButtonClicked() {
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("lbl_incluir_ingreso_caja").toUpperCase());
        newIngresoBox.setVisible(true);
        // Amount, observation and reference are cleared on every open, but the currency combo
        // keeps its last choice.
        clearIngresoFields();
        montoField.requestFocus();
    }

    private void loadCajaIngresos() {
        ObservableList<Caja.Ingreso> ingresos = FXCollections.observableArrayList();
        // The list is replaced whole with a fresh one for this operation, so rows from an earlier
        // load never carry over, and the count label is set from its size.
        data.getCajaIngresos(codOperacion, ingresos);
        lista.setItems(ingresos);
        Util.setCountLabel(countLabel, ingresos.size());
    }

    private void hidePanels() {
        rightPanelLabel.setText(null);
        ingresoBox.setVisible(false);
        newIngresoBox.setVisible(false);
    }

    @FXML
    private void deleteButtonClicked() {
        // Verificar que a transacao nao foi processada
        if (data.isCajaIngresoProcesado(infoCajaIngresoBox.codIngreso)) {
            Util.showFooterMessage("msg_pago_procesado", 2, true);
            return;
        }
        EslyHotel.wrapper.showConfirmBox(Util.getLangString("msg_esta_seguro"));
        // Add confirmation listener
        EslyHotel.wrapper.setConfirmOKClicked(() -> {
            deleteCajaIngreso(infoCajaIngresoBox.codIngreso);
        });
    }
    private void deleteCajaIngreso(int _codIngreso) {
        // The stored function runs inside an explicit transaction: a failure rolls it back, shows
        // the error and leaves the panels and list as they were; success commits, then the panels
        // close and the list reloads.
        Transaction t = new Transaction("sp_deletecajaingreso");
        t.addInteger("_codingreso" ,_codIngreso, false);
        // BEGIN TRANSACTION
        data.beginTransaction();
        // EXECUTE AND COMMIT OR ROLLBACK
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();

            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        else {
            data.commitTransaction();
        }
        // Ok
        hidePanels();
        loadCajaIngresos();
    }

    @FXML
    private void saveButtonClicked() {
        // VERIFICAR
        BigDecimal monto = montoField.getBigDecimal();
        // compareTo ignores scale, so 0.00 is rejected just like 0; any other amount, negative
        // ones included, passes this check.
        if (monto.compareTo(BigDecimal.ZERO) == 0) {
            Util.shakeRequiredTextField(montoField, true);
            return;
        }

        // Checked after the amount, so an empty amount is flagged before the missing operation.
        if (codOperacion == 0) {
            Util.showFooterMessage("msg_necesario_caja_abierta", 2, true);
            return;

        }
        ListItem m = monedasList.getSelectionModel().getSelectedItem();
        if (m == null) {
            Util.shakeRequiredComboBox(monedasList, true);
            return;
        }
        // The exchange rate is read from the chosen currency row at save time and sent with the
        // entry.
        BigDecimal tasaCambio = data.getBigDecimalField(String.format("select tasacambio from monedas where codmoneda=%d", m.codigo));
        Transaction t = new Transaction("sp_insertcajaingreso_otro");
        t.addInteger("_codoperacion", codOperacion, false);
        t.addNumeric("_monto", monto);
        t.addInteger("_codmoneda", m.codigo, false);
        t.addNumeric("_tasacambio", tasaCambio);
        t.addVarchar("_obs", obsField.getText());
        t.addVarchar("_referencia", referenciaField.getText());
        t.addVarchar("_login"          , data.currentUser);

        // EXECUTE
        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }

        // Ok
        hidePanels();
        loadCajaIngresos();
    }
    private void clearIngresoFields() {
        montoField.clear();
        obsField.clear();
        referenciaField.clear();
    }
    private void loadMonedas() {
        ObservableList<ListItem> monedas = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codmoneda, nombremoneda from monedas order by nombremoneda", monedas);
        monedasList.setItems(monedas);
        // Selecionar moneda local
        int localCodMoneda = data.getIntField("select codmoneda from monedas where monedalocal=true");
        // Selects by building a ListItem that holds only the local currency code and an empty
        // label.
        monedasList.getSelectionModel().select(new ListItem(localCodMoneda, ""));
    }
}
