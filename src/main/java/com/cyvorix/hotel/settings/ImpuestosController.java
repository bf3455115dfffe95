/*
 * Lists taxes and lets the user view, create, edit and delete them, each with a name, an
 * abbreviation and a rate. A tax is a TableItem whose nombre, CustomString1 and CustomDecimal1
 * hold those three values. The edit form keeps the tax code in nombreField's user data, 0 for a
 * new tax, and saving sends all fields to sp_updateimpuesto in one call, then hides the panels and
 * reloads the list. Deletion asks for confirmation first and goes through sp_deleteimpuesto.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.NumericTextField;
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

public class ImpuestosController extends AnchorPane {

    @FXML Label countLabel;
    @FXML Label rightPanelLabel;
    @FXML Label nombreLabel;
    @FXML Label dateLabel;
    @FXML Label siglasLabel;
    @FXML Label tasaLabel;
    @FXML VBox detailsBox;
    @FXML VBox editBox;
    @FXML TextField nombreField;
    @FXML ListView<TableItem> lista;
    @FXML TextField siglasField;
    @FXML NumericTextField tasaField;
    
    public ImpuestosController() {
        if (Util.loadFXML(this, "Impuestos.fxml")) {
            initializeUI();
        }
    }
    
    private void initializeUI() {
        
        ListViewHelper<TableItem> lvwHelper = new ListViewHelper<>(lista);
        // Picking a tax shows its details and hides the edit form, leaving any unsaved edits
        // unsaved.
        lvwHelper.setSelectionListener(_itemData -> {
            rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
            nombreLabel.setText(_itemData.nombre);
            siglasLabel.setText(_itemData.CustomString1);
            // The rate is shown through Util's number format rather than the raw BigDecimal text.
            tasaLabel.setText(Util.getSTNumberFormat(_itemData.CustomDecimal1));
            Util.setTableItemAuthData(dateLabel, _itemData);
            detailsBox.setVisible(true);
            editBox.setVisible(false);
        });
        
        loadImpuestos();
    }
              
    
    private void loadImpuestos() {
        ObservableList<TableItem> items = FXCollections.observableArrayList();
        data.getImpuestos(items);
        lista.setItems(items);
        Util.setCountLabel(countLabel, items.size());
    }
    
    @FXML
    private void deleteButtonClicked() {
        Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
        // The confirm box is shown first and the listener set after it, so the tax is deleted only
        // when OK is clicked.
        EslyHotel.wrapper.setConfirmOKClicked(new EslyHotel.ClickListener() {
            @Override
            public void Clicked() {
                deleteSelectedItem();
            }
        });
    }
        
    @FXML
    private void editButtonClicked() {
        rightPanelLabel.setText(Util.getLangString("lbl_modificando_impuesto").toUpperCase());
        
        TableItem item = lista.getSelectionModel().getSelectedItem();
        nombreField.setText(item.nombre);
        // Storing the tax code makes a save update this tax instead of creating a new one.
        nombreField.setUserData(item.codigo);
        siglasField.setText(item.CustomString1);
        tasaField.setBigDecimal(item.CustomDecimal1);
        
        detailsBox.setVisible(false);
        editBox.setVisible(true);
        
        nombreField.requestFocus();
    }
    
    @FXML
    private void newButtonClicked() {
        rightPanelLabel.setText(Util.getLangString("lbl_nuevo_impuesto").toUpperCase());
                        
        nombreField.clear();
        // A user data of 0 marks a new tax for sp_updateimpuesto.
        nombreField.setUserData(0);
        siglasField.clear();
        tasaField.clear();
        
        detailsBox.setVisible(false);
        editBox.setVisible(true);
        
        nombreField.requestFocus();
    }
    
    @FXML
    private void saveButtonClicked() {
        // Only the name is checked here; abbreviation and rate are sent as they stand.
        if (nombreField.getText().length() == 0) {
            Util.shakeRequiredTextField(nombreField, true);
            return;
        }
            
        Transaction t = new Transaction("sp_updateimpuesto");
        // A single function call with no explicit transaction; on failure the form stays open with
        // its values so the user can correct them and save again.
        t.addInteger("_codimpuesto", (Integer) nombreField.getUserData(), false);
        t.addVarchar("_nombreimpuesto", nombreField.getText());
        t.addVarchar("_siglas", siglasField.getText());
        t.addNumeric("_tasa", tasaField.getBigDecimal());
        t.addVarchar("_login", data.currentUser);
        
        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);        
        } else {
            Util.showFooterMessage("msg_operacion_ok", 1, true);
            hidePanels();
            loadImpuestos();
        }
    }
    
    private void deleteSelectedItem() {
        // Acts on the tax selected when OK is clicked.
        TableItem item = lista.getSelectionModel().getSelectedItem();                        
        HotelException eh = new HotelException();
        // On success the list is reloaded and the panels hidden, since the tax shown is gone; on
        // failure the error description from eh is shown in the footer.
        if (data.deleteRowWithIntID("sp_deleteimpuesto", "codimpuesto", item.codigo, eh)) {
            loadImpuestos();
            hidePanels();
        } else {
            Util.showFooterMessage(eh.errorDescription, 3, false);
        }
    }
    
    /**
     * Hides both panels and clears the header, leaving only the list in view.
     */
    private void hidePanels() {
        editBox.setVisible(false);
        detailsBox.setVisible(false);
        rightPanelLabel.setText(null);
    }
    
}
