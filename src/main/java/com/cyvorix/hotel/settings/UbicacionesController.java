/*
 * Manages locations with a one-field list and a side panel: selecting a row shows its details, and
 * the edit and new buttons open the name form. Save sends the code held in nombreField's user
 * data, the name and the login to sp_updateubicacion. Successful saves and deletes close the
 * panels and reload the list.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.HotelException;
import com.cyvorix.hotel.db.TableItem;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class UbicacionesController extends AnchorPane {
    @FXML Label countLabel;
    @FXML Label rightPanelLabel, nombreLabel, dateLabel;
    @FXML VBox detailsBox,editBox;
    @FXML TextField nombreField;
    @FXML ListView<TableItem> lista;
    public UbicacionesController() {
        // The layout is the shared one-field view, and the controls are set up only if it loaded.
        if (Util.loadFXML(this,"OneFieldView.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        ListViewHelper<TableItem> lvwHelper = new ListViewHelper<>(lista);
        // A selection switches the panel to details and drops any open edit form.
        lvwHelper.setSelectionListener(_itemData -> {
            rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
            nombreLabel.setText(_itemData.nombre);
            Util.setTableItemAuthData(dateLabel, _itemData);
            detailsBox.setVisible(true);
            editBox.setVisible(false);

        });
        loadTableItems();
    }

    private void loadTableItems() {
        ObservableList<TableItem> items = FXCollections.observableArrayList();
        // Rows come from ubicaciones, and the count label follows the number loaded.
        data.getStandardTable("ubicaciones","codubicacion","nombreubicacion",items);
        lista.setItems(items);
        Util.setCountLabel(countLabel,items.size());
    }

    @FXML
    private void deleteButtonClicked() {
        Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
        // The lambda is called only when the user confirms, and the delete then reads the current
        // selection.
        EslyHotel.wrapper.setConfirmOKClicked(() -> deleteSelectedItem());
    }

    @FXML
    private void editButtonClicked() {
        rightPanelLabel.setText(Util.getLangString("lbl_modificando_ubicacion").toUpperCase());
        TableItem item = lista.getSelectionModel().getSelectedItem();
        nombreField.setText(item.nombre);
        // Save sends this stored code as _codubicacion, so it updates the location being edited.
        nombreField.setUserData(item.codigo);
        detailsBox.setVisible(false);
        editBox.setVisible(true);
        nombreField.requestFocus();
    }

    @FXML
    private void newButtonClicked() {
        rightPanelLabel.setText(Util.getLangString("lbl_nueva_ubicacion").toUpperCase());
        nombreField.clear();
        // 0 is the code sent on save when the form was opened for a new location.
        nombreField.setUserData(0);
        detailsBox.setVisible(false);
        editBox.setVisible(true);
        nombreField.requestFocus();
    }

    @FXML
    private void saveButtonClicked() {
        // A blank name shakes the field instead of saving.
        if (nombreField.getText().length() == 0) {
            Util.shakeRequiredTextField(nombreField,true);
            return;
        }

        Transaction t = new Transaction("sp_updateubicacion");
        t.addInteger("_codubicacion",(int) nombreField.getUserData(),false);
        t.addVarchar("_nombreubicacion",nombreField.getText());
        t.addVarchar("_login",data.currentUser);
        // If the call fails, the form stays open and the error appears in the footer.
        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError,3,false);
        } else {
            Util.showFooterMessage("msg_operacion_ok",1,true);
            hidePanels();
            loadTableItems();
        }
    }

    private void deleteSelectedItem() {
        TableItem item = lista.getSelectionModel().getSelectedItem();
        HotelException eh = new HotelException();
        // If the delete fails, eh supplies the footer message and the list is not reloaded.
        if (data.deleteRowWithIntID("sp_deleteubicacion","codubicacion",item.codigo,eh)) {
            loadTableItems();
            hidePanels();
        } else {
            Util.showFooterMessage(eh.errorDescription,3,false);
        }
    }

    /**
     * Clears the right panel after a successful save or delete.
     */
    private void hidePanels() {
        editBox.setVisible(false);
        detailsBox.setVisible(false);
        rightPanelLabel.setText(null);
    }
}
