/*
 * Maintains the tarjetas table through the shared one-field layout: a list of names, a read-only
 * details panel and an edit panel with a single name field. The selected item drives the details
 * panel and supplies the code for edit and delete. nombreField's user data carries the code from
 * the new or edit button to save, which passes it to sp_updatetarjeta together with the name and
 * data.currentUser. Deletion waits for the confirm box's OK callback and then calls
 * sp_deletetarjeta. Each successful change reloads the list and hides both panels.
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

public class TarjetasController extends AnchorPane {
	
	@FXML Label countLabel;
	@FXML Label rightPanelLabel;
    @FXML Label nombreLabel;
    @FXML Label dateLabel;
	
	@FXML VBox detailsBox;
    @FXML VBox editBox;
    @FXML TextField nombreField;	
	
	@FXML ListView<TableItem> lista;

	public TarjetasController() {
		// OneFieldView.fxml is also loaded by other controllers, so its fx:id values must match
		// the @FXML field names declared here.
		if (Util.loadFXML(this, "OneFieldView.fxml")) {
			initializeUI();
		}
	}
	
	private void initializeUI() {
		ListViewHelper<TableItem> lvwHelper = new ListViewHelper<TableItem>(this.lista);
		
		// A new selection shows the details panel and closes the edit panel, discarding any
		// unsaved text.
		lvwHelper.setSelectionListener(_itemData -> {
			this.rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
			this.nombreLabel.setText(_itemData.nombre);
			Util.setTableItemAuthData(this.dateLabel, _itemData);
			this.detailsBox.setVisible(true);
			this.editBox.setVisible(false);
		});
		
		loadTableItems();
	}
	
    private void loadTableItems() {
        ObservableList<TableItem> items = FXCollections.observableArrayList();
        // Replaces the list with fresh rows read from tarjetas, with codtarjeta as the code and
        // nombretarjeta as the name.
        data.getStandardTable("tarjetas", "codtarjeta", "nombretarjeta", items);
        this.lista.setItems(items);
		Util.setCountLabel(this.countLabel, items.size());
    }
    
    @FXML 
    private void deleteButtonClicked() {
		Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
		// deleteSelectedItem reads the selection only when OK is clicked.
		EslyHotel.wrapper.setConfirmOKClicked(() -> deleteSelectedItem());
    }
    
    @FXML 
    private void editButtonClicked() {
    	this.rightPanelLabel.setText(Util.getLangString("lbl_modificando_tarjeta").toUpperCase());
    	// Assumes a row is selected. Its code is kept as user data and later becomes _codtarjeta
    	// on save.
    	TableItem item = this.lista.getSelectionModel().getSelectedItem();
    	this.nombreField.setText(item.nombre);
    	this.nombreField.setUserData(item.codigo);
    	this.detailsBox.setVisible(false);
    	this.editBox.setVisible(true);
    	this.nombreField.requestFocus();
    }    
    
    @FXML 
    private void newButtonClicked() {
    	this.rightPanelLabel.setText(Util.getLangString("lbl_nueva_tarjeta").toUpperCase());
    	this.nombreField.clear();
    	// Save passes this 0 as _codtarjeta. Edit stores the selected row's code instead.
    	this.nombreField.setUserData(0);
    	this.detailsBox.setVisible(false);
    	this.editBox.setVisible(true);
    	this.nombreField.requestFocus();
    }
    
    @FXML 
    private void saveButtonClicked() {
    	// Only an empty field is blocked. The name is sent exactly as typed.
    	if (this.nombreField.getText().length() == 0) {
    		Util.shakeRequiredTextField(this.nombreField, true);
    		return;
    	}
    	
    	Transaction t = new Transaction("sp_updatetarjeta");
        // The user data is an Integer, so this cast unboxes it. It is only set by the new and edit
        // buttons.
        t.addInteger("_codtarjeta", (int)this.nombreField.getUserData(), false);
    	t.addVarchar("_nombretarjeta", this.nombreField.getText());
    	t.addVarchar("_login", data.currentUser);
        
        // A failed call keeps the form open and shows t.lastError. A successful one closes the
        // panels before the reload.
        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
        } else {
            Util.showFooterMessage("msg_operacion_ok", 1, true);
            hidePanels();
            loadTableItems();
        }    	
    }
    
    private void deleteSelectedItem() {
    	TableItem item = this.lista.getSelectionModel().getSelectedItem();
    	HotelException eh = new HotelException();
        // The list is refreshed and the panels closed only when the delete succeeds. Otherwise the
        // error description from eh is shown.
        if (data.deleteRowWithIntID("sp_deletetarjeta", "codtarjeta", item.codigo, eh)) { 
            loadTableItems();
            hidePanels();
        } else Util.showFooterMessage(eh.errorDescription, 3, false);
    }
    
    private void hidePanels() {
    	this.editBox.setVisible(false);
    	this.detailsBox.setVisible(false);
    	// Clears the title so that no panel heading remains.
    	this.rightPanelLabel.setText(null);
	}	
}
