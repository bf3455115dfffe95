/*
 * Edits the temporadas table with the same one-field layout and flow as the other simple
 * catalogues. The list selection fills the details panel and provides the code used by edit and
 * delete. New stores 0 and edit stores the selected code in nombreField's user data. Save reads
 * that code back, together with the typed name and data.currentUser, for sp_updatetemporada.
 * Delete shows a confirm box and calls sp_deletetemporada from its OK listener. After any
 * successful change the panels close and the list is rebuilt from the table.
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

public class TemporadasController extends AnchorPane {
	
	@FXML Label countLabel;
	@FXML Label rightPanelLabel;
    @FXML Label nombreLabel;
    @FXML Label dateLabel;
	
	@FXML VBox detailsBox;
    @FXML VBox editBox;
    @FXML TextField nombreField;	
	
	@FXML ListView<TableItem> lista;

	public TemporadasController() {
		// Loads the shared one-field layout. Nothing is wired if loading fails.
		if (Util.loadFXML(this, "OneFieldView.fxml")) {
			initializeUI();
		}
	}
	
	private void initializeUI() {
		ListViewHelper<TableItem> lvwHelper = new ListViewHelper<TableItem>(this.lista);
		
		// Runs on each new selection: it shows the name and authorship data, and switches from the
		// edit panel to the details panel.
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
        // Fetches codtemporada and nombretemporada from temporadas into a new list, then sets it
        // on the ListView.
        data.getStandardTable("temporadas", "codtemporada", "nombretemporada", items);
        this.lista.setItems(items);
		Util.setCountLabel(this.countLabel, items.size());
    }
    
    @FXML 
    private void deleteButtonClicked() {
		Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
		// The listener runs only if the user accepts the confirm box, and it acts on whatever is
		// selected at that moment.
		EslyHotel.wrapper.setConfirmOKClicked(() -> deleteSelectedItem());
    }
    
    @FXML 
    private void editButtonClicked() {
    	this.rightPanelLabel.setText(Util.getLangString("lbl_modificando_temporada").toUpperCase());
    	// Needs a current selection. The code is held in nombreField's user data until save.
    	TableItem item = this.lista.getSelectionModel().getSelectedItem();
    	this.nombreField.setText(item.nombre);
    	this.nombreField.setUserData(item.codigo);
    	this.detailsBox.setVisible(false);
    	this.editBox.setVisible(true);
    	this.nombreField.requestFocus();
    }    
    
    @FXML 
    private void newButtonClicked() {
    	this.rightPanelLabel.setText(Util.getLangString("lbl_nueva_temporada").toUpperCase());
    	this.nombreField.clear();
    	// 0 is what save sends as _codtemporada for a temporada entered through the new button.
    	this.nombreField.setUserData(0);
    	this.detailsBox.setVisible(false);
    	this.editBox.setVisible(true);
    	this.nombreField.requestFocus();
    }
    
    @FXML 
    private void saveButtonClicked() {
    	// Blocks only the empty string, and shakes the field as a hint instead of calling the
    	// database.
    	if (this.nombreField.getText().length() == 0) {
    		Util.shakeRequiredTextField(this.nombreField, true);
    		return;
    	}
    	
    	Transaction t = new Transaction("sp_updatetemporada");
        // Unboxes the Integer user data, so the form must have been opened by new or edit.
        t.addInteger("_codtemporada", (int)this.nombreField.getUserData(), false);
    	t.addVarchar("_nombretemporada", this.nombreField.getText());
    	t.addVarchar("_login", data.currentUser);
        
        // On error the form keeps its contents and the message comes from t.lastError. On success
        // the panels are hidden and then the list is reloaded.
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
        // Deletes by the selected row's codtemporada. On failure the panels stay open and eh
        // supplies the message.
        if (data.deleteRowWithIntID("sp_deletetemporada", "codtemporada", item.codigo, eh)) { 
            loadTableItems();
            hidePanels();
        } else Util.showFooterMessage(eh.errorDescription, 3, false);
    }
    
    private void hidePanels() {
    	this.editBox.setVisible(false);
    	this.detailsBox.setVisible(false);
    	// A null title leaves the right panel without a heading.
    	this.rightPanelLabel.setText(null);
	}	
}
