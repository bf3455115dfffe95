/*
 * Manages the tipos_egreso table in the one-field list-and-form layout. Choosing a list item shows
 * its name and authorship data in the details panel. The new and edit buttons open the edit panel
 * and leave the target code in nombreField's user data: 0, or the selected code. Save sends that
 * code, the name and data.currentUser to sp_updatetipoegreso. Delete runs sp_deletetipoegreso only
 * after the confirm box's OK, then reloads. Every successful change ends with the list rebuilt and
 * both panels hidden.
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

public class TiposEgresoController extends AnchorPane {
	
	@FXML Label countLabel;
	@FXML Label rightPanelLabel;
    @FXML Label nombreLabel;
    @FXML Label dateLabel;
	
	@FXML VBox detailsBox;
    @FXML VBox editBox;
    @FXML TextField nombreField;
	
	
	/**
	 * The items are TableItem rows. Their codigo feeds edit and delete, and their nombre fills the
	 * name label and field.
	 */
	@FXML ListView<TableItem> lista;

	public TiposEgresoController() {
		if (Util.loadFXML(this, "OneFieldView.fxml")) {
			initializeUI();
		}
	}
	
	private void initializeUI() {
		ListViewHelper<TableItem> lvwHelper = new ListViewHelper<TableItem>(this.lista);
		
		// Any new selection replaces the edit panel with the details panel, so unsaved edits are
		// dropped.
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
        // Loads codtipoegreso as the code and nombretipoegreso as the name from tipos_egreso, and
        // refreshes the count label.
        data.getStandardTable("tipos_egreso", "codtipoegreso", "nombretipoegreso", items);
        this.lista.setItems(items);
		Util.setCountLabel(this.countLabel, items.size());
    }
    
    @FXML 
    private void deleteButtonClicked() {
		Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
		// The anonymous listener defers the delete until OK is clicked. The selection is read at
		// that point.
		EslyHotel.wrapper.setConfirmOKClicked(new EslyHotel.ClickListener() {
			public void Clicked() { 
				deleteSelectedItem();
			}
		});            	
    }
    
    @FXML 
    private void editButtonClicked() {
    	this.rightPanelLabel.setText(Util.getLangString("lbl_modificando_tipo_egreso").toUpperCase());
    	// Assumes an item is selected. Its codigo is stored so that save updates this same row.
    	TableItem item = this.lista.getSelectionModel().getSelectedItem();
    	this.nombreField.setText(item.nombre);
    	this.nombreField.setUserData(item.codigo);
    	this.detailsBox.setVisible(false);
    	this.editBox.setVisible(true);
    	this.nombreField.requestFocus();
    }    
    
    @FXML 
    private void newButtonClicked() {
    	this.rightPanelLabel.setText(Util.getLangString("lbl_nuevo_tipo_egreso").toUpperCase());
    	this.nombreField.clear();
    	// With user data 0, save passes 0 as _codtipoegreso.
    	this.nombreField.setUserData(0);
    	this.detailsBox.setVisible(false);
    	this.editBox.setVisible(true);
    	this.nombreField.requestFocus();
    }
    
    @FXML 
    private void saveButtonClicked() {
    	// An empty name stops here with a shake. Any other text, including spaces only, goes to
    	// the database.
    	if (this.nombreField.getText().length() == 0) {
    		Util.shakeRequiredTextField(this.nombreField, true);
    		return;
    	}
    	
    	Transaction t = new Transaction("sp_updatetipoegreso");
        // The cast unboxes the Integer left in user data by new or edit, which must have run
        // before save.
        t.addInteger("_codtipoegreso", (int)this.nombreField.getUserData(), false);
    	t.addVarchar("_nombretipoegreso", this.nombreField.getText());
    	t.addVarchar("_login", data.currentUser);
        
        // Failure shows t.lastError and keeps the form open. Success hides the panels and then
        // reloads the list.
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
        // Uses the selected row's codtipoegreso. If the call fails, eh.errorDescription is shown
        // and nothing is reloaded.
        if (data.deleteRowWithIntID("sp_deletetipoegreso", "codtipoegreso", item.codigo, eh)) { 
            loadTableItems();
            hidePanels();
        } else Util.showFooterMessage(eh.errorDescription, 3, false);
    }
    
    private void hidePanels() {
    	this.editBox.setVisible(false);
    	this.detailsBox.setVisible(false);
    	// Null removes the title text.
    	this.rightPanelLabel.setText(null);
	}
}
