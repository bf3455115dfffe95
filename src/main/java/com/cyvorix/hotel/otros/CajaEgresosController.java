/*
 * Manages the expense entries of one register operation. The constructor stores the register and
 * operation codes. If the FXML loads, it wires the list cells and selection, loads the expense
 * types into the combo box and lists the operation's expenses. The right side shows either the
 * details of the selected expense or a form for a new one. hidePanels resets both before either is
 * shown. Save inserts through sp_insertcajaegreso. Delete first checks that the expense is not
 * processed and asks for confirmation, then calls sp_deletecajaegreso. Both reload the list when
 * they succeed.
 */
package com.cyvorix.hotel.otros;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.CajaEgresoListCell;
import com.cyvorix.hotel.controls.InfoCajaEgresoBoxController;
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

public class CajaEgresosController extends AnchorPane {

    @FXML
    Label countLabel;
    @FXML
    ListView<Caja.Egreso> lista;

    @FXML
    VBox egresoBox, newEgresoBox;
    @FXML
    InfoCajaEgresoBoxController infoCajaEgresoBox;

    @FXML
    Label rightPanelLabel;

    @FXML
    ComboBox<ListItem> egresosList;
    @FXML
    NumericTextField montoField;
    @FXML
    TextField obsField, referenciaField;

    /**
     * Fixed at construction; a codOperacion of 0 means there is no open operation, and saving is
     * then refused.
     */
    private final int codCaja, codOperacion;

    public CajaEgresosController(int _codCaja, int _codOperacion) {
        codCaja = _codCaja;
        codOperacion = _codOperacion;
        // initializeUI runs only when loadFXML reports success, because it uses the injected
        // fields.
        if (Util.loadFXML(this, "CajaEgresos.fxml"))
            initializeUI();
    }

    private void initializeUI() {
        // Width is set once, before any expense is loaded into the detail box.
        infoCajaEgresoBox.paneWidth = 350.0;
        lista.setCellFactory(param -> new CajaEgresoListCell());
        // list view helper
        ListViewHelper<Caja.Egreso> lvwEgresos = new ListViewHelper<>(lista);
        // Selecting a row shows that expense's details in the right panel.
        lvwEgresos.setSelectionListener(_itemData -> loadInfoEgreso(_itemData));
        // cargar tipos de egreso
        loadTiposEgreso();
        // Expense types load first so the combo box is filled before the list appears.
        loadCajaEgresos();
    }

    private void loadInfoEgreso(Caja.Egreso _e) {
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
        infoCajaEgresoBox.loadCajaEgreso(_e);
        egresoBox.setVisible(true);
    }

    /**
     * Clears the title and hides both panels so that callers can then show exactly one of them.
     */
    private void hidePanels() {
        rightPanelLabel.setText(null);
        egresoBox.setVisible(false);
        newEgresoBox.setVisible(false);
    }

    @FXML
    private void newButtonClicked() {
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("lbl_nuevo_egreso").toUpperCase());
        newEgresoBox.setVisible(true);
        // Clears the amount, comments and reference on every open so earlier values do not carry
        // over; the type combo keeps its selection.
        clearEgresoFields();
        montoField.requestFocus();
    }

    @FXML
    private void deleteButtonClicked() {
        // Works on the expense currently shown in the detail box; processed expenses cannot be
        // deleted.
        if (data.isCajaEgresoProcesado(infoCajaEgresoBox.codEgreso)) {
            Util.showFooterMessage("msg_egreso_procesado", 2, true);
            return;
        }
        EslyHotel.wrapper.showConfirmBox(Util.getLangString("msg_esta_seguro"));
        // The lambda reads codEgreso when OK is clicked, not when delete was pressed, and deletion
        // runs only on confirmation.
        EslyHotel.wrapper.setConfirmOKClicked(() -> deleteEgreso(infoCajaEgresoBox.codEgreso));
    }

    private void deleteEgreso(int _codEgreso) {
        Transaction t = new Transaction("sp_deletecajaegreso");
        t.addInteger("_codegreso", _codEgreso, false);
        // On failure the error is shown and the panels and list stay as they were.
        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        // Hides the detail panel and reloads so that the deleted row disappears and the count
        // updates.
        hidePanels();
        loadCajaEgresos();
    }

    @FXML
    private void saveButtonClicked() {
        // fields
        BigDecimal monto = montoField.getBigDecimal();
        // compareTo ignores scale, so 0 and 0.00 are both rejected; negative amounts pass this
        // check.
        if (monto.compareTo(BigDecimal.ZERO) == 0) {
            Util.shakeRequiredTextField(montoField, true);
            return;
        }
        // confirma si esta abierta la caja
        if (codOperacion == 0) {
            Util.showFooterMessage("msg_necesario_caja_abierta", 2, true);
            return;
        }
        // tipo
        ListItem tipo = egresosList.getSelectionModel().getSelectedItem();
        // Null only when no types exist, because loadTiposEgreso selects the first type whenever
        // there is one.
        if (tipo == null) {
            Util.shakeRequiredComboBox(egresosList, true);
            return;
        }
        // guarda en base de datos
        Transaction t = new Transaction("sp_insertcajaegreso");
        t.addInteger("_codoperacion", codOperacion, false);
        t.addInteger("_codtipoegreso", tipo.codigo, false);
        t.addNumeric("_monto", monto);
        t.addVarchar("_obs", obsField.getText());
        t.addVarchar("_referencia", referenciaField.getText());
        t.addVarchar("_login", data.currentUser);
        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        // After a successful insert the form closes and the list reloads to show the new expense.
        hidePanels();
        loadCajaEgresos();
    }

    /**
     * Builds a new list each time and replaces the list view's items, then sets the count label
     * from its size.
     */
    private void loadCajaEgresos() {
        ObservableList<Caja.Egreso> egresos = FXCollections.observableArrayList();
        data.getCajaEgresos(codOperacion, egresos);
        lista.setItems(egresos);
        Util.setCountLabel(countLabel, egresos.size());
    }

    private void clearEgresoFields() {
        montoField.clear();
        obsField.clear();
        referenciaField.clear();
    }

    private void loadTiposEgreso() {
        ObservableList<ListItem> egresos = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codtipoegreso, nombretipoegreso from tipos_egreso " +
                "order by nombretipoegreso", egresos);
        egresosList.setItems(egresos);
        // Preselects the first type alphabetically; an empty type table leaves nothing selected.
        if (egresos.size() > 0) egresosList.getSelectionModel().selectFirst();
    }

}
