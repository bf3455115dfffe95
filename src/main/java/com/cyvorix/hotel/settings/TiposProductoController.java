/*
 * Manages product types in a one-field form, with a list on the left and a right panel that either
 * shows the selected type's details or edits its name. The edit and new handlers store the code
 * being edited in nombreField's user data. Save sends that code, the name and the current login to
 * a single update procedure, then reloads the list. Delete asks for confirmation first and reloads
 * only if it succeeds.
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

public class TiposProductoController extends AnchorPane {
    @FXML Label countLabel;
    @FXML Label rightPanelLabel, nombreLabel, dateLabel;
    @FXML VBox detailsBox,editBox;
    @FXML TextField nombreField;
    @FXML ListView<TableItem> lista;
    public TiposProductoController() {
        // The layout is the shared OneFieldView.fxml, and initializeUI runs only if it loaded.
        if (Util.loadFXML(this,"OneFieldView.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        ListViewHelper<TableItem> lvwHelper = new ListViewHelper<>(lista);
        // Selecting a row shows its name, fills dateLabel through Util.setTableItemAuthData and
        // hides the edit box.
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
        // The list is rebuilt from tipos_producto on each reload, and the count label is set from
        // its size.
        data.getStandardTable("tipos_producto","codtipoproducto","nombretipoproducto",items);
        lista.setItems(items);
        Util.setCountLabel(countLabel,items.size());
    }

    @FXML
    private void deleteButtonClicked() {
        Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
        // deleteSelectedItem runs only on confirm and uses the row selected at that time.
        EslyHotel.wrapper.setConfirmOKClicked(new EslyHotel.ClickListener() {
            @Override
            public void Clicked() {
                deleteSelectedItem();
            }
        });
    }

    @FXML
    private void editButtonClicked() {
        rightPanelLabel.setText(Util.getLangString("lbl_modificando_tipo_producto").toUpperCase());
        TableItem item = lista.getSelectionModel().getSelectedItem();
        nombreField.setText(item.nombre);
        // Keeping the code on the field lets save update this type.
        nombreField.setUserData(item.codigo);
        detailsBox.setVisible(false);
        editBox.setVisible(true);
        nombreField.requestFocus();
    }

    @FXML
    private void newButtonClicked() {
        rightPanelLabel.setText(Util.getLangString("lbl_nuevo_tipo_producto").toUpperCase());
        nombreField.clear();
        // 0 is the code sent as _codtipoproducto when the form was opened from the new button.
        nombreField.setUserData(0);
        detailsBox.setVisible(false);
        editBox.setVisible(true);
        nombreField.requestFocus();
    }

    @FXML
    private void saveButtonClicked() {
        // An empty name shakes the field and returns without calling the database.
        if (nombreField.getText().length() == 0) {
            Util.shakeRequiredTextField(nombreField,true);
            return;
        }

        // New and edited types go through the same procedure and differ only in the code taken
        // from the user data.
        Transaction t = new Transaction("sp_updatetipoproducto");
        t.addInteger("_codtipoproducto",(int) nombreField.getUserData(),false);
        t.addVarchar("_nombretipoproducto",nombreField.getText());
        t.addVarchar("_login",data.currentUser);
        if (!data.executeFunction(t)) {
            // On failure the form stays open with the error in the footer, so the user can correct
            // it and retry.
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
        // On failure eh carries the message for the footer, and the panels stay unchanged.
        if (data.deleteRowWithIntID("sp_deletetipoproducto","codtipoproducto",item.codigo,eh)) {
            loadTableItems();
            hidePanels();
        } else {
            Util.showFooterMessage(eh.errorDescription,3,false);
        }
    }

    /**
     * Hides both panels and clears the title after a save or delete.
     */
    private void hidePanels() {
        editBox.setVisible(false);
        detailsBox.setVisible(false);
        rightPanelLabel.setText(null);
    }
}
