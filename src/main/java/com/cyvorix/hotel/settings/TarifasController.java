/*
 * Lists the tarifas table and lets the user view, create, rename and delete a tarifa, or open its
 * price details. Selecting an item fills the details panel. New and edit switch to the edit panel
 * and store the target code in nombreField's user data: 0 for new, or the selected code for edit.
 * Save sends that code to sp_updatetarifa. Delete asks for confirmation and runs sp_deletetarifa
 * only from the OK callback. After a successful save or delete, both panels are hidden and the
 * list is reloaded from the database.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.ControlUserData;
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

public class TarifasController extends AnchorPane {
	
	@FXML Label countLabel;
	@FXML Label rightPanelLabel;
    @FXML Label nombreLabel;
    @FXML Label dateLabel;
	
	@FXML VBox detailsBox;
    @FXML VBox editBox;
    @FXML TextField nombreField;	
	
	/**
	 * Each TableItem carries codigo and nombre, which the handlers below read from the current
	 * selection.
	 */
	@FXML ListView<TableItem> lista;

	public TarifasController() {
		if (Util.loadFXML(this, "Tarifas.fxml")) {
			initializeUI();
		}
	}
	
	private void initializeUI() {
		ListViewHelper<TableItem> lvwHelper = new ListViewHelper<TableItem>(this.lista);
		
		// Selecting a row always switches to the read-only details panel and hides any edit in
		// progress.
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
        // Builds a new list from the tarifas table, using codtarifa as the code and nombretarifa
        // as the name.
        data.getStandardTable("tarifas", "codtarifa", "nombretarifa", items);
        this.lista.setItems(items);
		// The count is refreshed on every reload, so it tracks the list after each save or delete.
		Util.setCountLabel(this.countLabel, items.size());
    }
    
    @FXML 
    private void deleteButtonClicked() {
		Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
		// The delete runs only if the user confirms. The selection is read when OK is clicked, not
		// when the button is pressed.
		EslyHotel.wrapper.setConfirmOKClicked(new EslyHotel.ClickListener() {
			public void Clicked() { 
				deleteSelectedItem();
			}
		});            	
    }
    
    @FXML 
    private void editButtonClicked() {
    	this.rightPanelLabel.setText(Util.getLangString("lbl_modificando_tarifa").toUpperCase());
    	// Expects a selected item. Its code is kept in nombreField's user data so that save
    	// updates this tarifa.
    	TableItem item = this.lista.getSelectionModel().getSelectedItem();
    	this.nombreField.setText(item.nombre);
    	this.nombreField.setUserData(item.codigo);
    	this.detailsBox.setVisible(false);
    	this.editBox.setVisible(true);
    	this.nombreField.requestFocus();
    }    
    
    @FXML 
    private void newButtonClicked() {
    	this.rightPanelLabel.setText(Util.getLangString("lbl_nueva_tarifa").toUpperCase());
    	this.nombreField.clear();
    	// Save sends this 0 as _codtarifa when the form was opened for a new tarifa.
    	this.nombreField.setUserData(0);
    	this.detailsBox.setVisible(false);
    	this.editBox.setVisible(true);
    	this.nombreField.requestFocus();
    }
    
    @FXML 
    private void saveButtonClicked() {
    	// An empty name triggers a shake and makes no database call. Text made only of spaces is
    	// still accepted.
    	if (this.nombreField.getText().length() == 0) {
    		Util.shakeRequiredTextField(this.nombreField, true);
    		return;
    	}
    	
    	Transaction t = new Transaction("sp_updatetarifa");
        // The cast unboxes the Integer set by newButtonClicked or editButtonClicked, so one of
        // them must have run first.
        t.addInteger("_codtarifa", (int)this.nombreField.getUserData(), false);
    	t.addVarchar("_nombretarifa", this.nombreField.getText());
    	t.addVarchar("_login", data.currentUser);
        
        // On failure the edit panel stays open with the typed name, and the transaction's error
        // text is shown.
        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
        } else {
            Util.showFooterMessage("msg_operacion_ok", 1, true);
            hidePanels();
            loadTableItems();
        }    	
    }
    
    @FXML 
    private void settingsButtonClicked() {
    	TableItem item = this.lista.getSelectionModel().getSelectedItem();
        // Opens the detail view for the selected tarifa's code in place of this screen. A
        // selection is expected.
        EslyHotel.wrapper.loadSubController(
        		new TarifaDetallesController(item.codigo), 
        		new ControlUserData(2000, item.nombre, 2003, Util.getLangString("btn_detalles"), 2));
    }    
    
    private void deleteSelectedItem() {
    	TableItem item = this.lista.getSelectionModel().getSelectedItem();
    	HotelException eh = new HotelException();
        // The HotelException receives the error description when the delete fails. In that case
        // the list and panels are left as they were.
        if (data.deleteRowWithIntID("sp_deletetarifa", "codtarifa", item.codigo, eh)) { 
            loadTableItems();
            hidePanels();
        } else Util.showFooterMessage(eh.errorDescription, 3, false);
    }
    
    private void hidePanels() {
    	this.editBox.setVisible(false);
    	this.detailsBox.setVisible(false);
    	// Null clears the panel title.
    	this.rightPanelLabel.setText(null);
	}	
}
