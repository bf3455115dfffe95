/*
 * Lists the bank entries of the bancos table and lets the user view, add, rename and delete them
 * in the shared OneFieldView layout. Selecting a row fills the details box. The new and edit
 * buttons switch to the edit box and park the row key in nombreField's user data, with 0 for a new
 * entry. Save sends that key, the name and the current login to sp_updatebanco. Delete asks for
 * confirmation first, then passes the selected row's code to sp_deletebanco. After a successful
 * save or delete the list is reloaded and both panels are hidden.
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

public class BancosController extends AnchorPane {

	@FXML Label countLabel;
	@FXML Label rightPanelLabel;
	@FXML Label nombreLabel;
	@FXML Label dateLabel;
	@FXML VBox detailsBox;
	@FXML VBox editBox;
	@FXML TextField nombreField;
	@FXML ListView<TableItem> lista;
	
	public BancosController() {
		if (Util.loadFXML(this, "OneFieldView.fxml"))
			initializeUI();
	}
	
	private void initializeUI()
	{
		ListViewHelper<TableItem> lvwHelper = new ListViewHelper<TableItem>(lista);
		// The details box and the edit box are shown one at a time, so picking another row
		// abandons any unsaved edit in the edit box.
		lvwHelper.setSelectionListener( (TableItem _itemData) -> {
				rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
				nombreLabel.setText(_itemData.nombre);
				Util.setTableItemAuthData(dateLabel, _itemData);
				detailsBox.setVisible(true);
				editBox.setVisible(false);
		});
		loadTableItems();
	}
	
	private void loadTableItems()
	{
		// A fresh list is built on each reload and swapped in whole, and the count label is taken
		// from its size, so it always matches what the list shows.
		ObservableList<TableItem> items = FXCollections.observableArrayList();
		data.getStandardTable("bancos", "codbanco", "nombrebanco", items);
		lista.setItems(items);
		Util.setCountLabel(countLabel, items.size());
	}
	
	@FXML
	private void deleteButtonClicked()
	{
		Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
		// The listener runs only if the user confirms. deleteSelectedItem reads the selection at
		// that moment, not when the delete button was pressed.
		EslyHotel.wrapper.setConfirmOKClicked(new EslyHotel.ClickListener() {
			@Override
			public void Clicked() {
				deleteSelectedItem();	
			}
		});
	}
	
	@FXML
	private void editButtonClicked()
	{
		rightPanelLabel.setText(Util.getLangString("lbl_modificando_banco").toUpperCase());
		TableItem item = lista.getSelectionModel().getSelectedItem();
		nombreField.setText(item.nombre);
		// The row key stays in the field's user data until save reads it back with an int cast, so
		// this method or newButtonClicked must run before saveButtonClicked.
		nombreField.setUserData(item.codigo);
		detailsBox.setVisible(false);
		editBox.setVisible(true);
		nombreField.requestFocus();
	}
	
	@FXML
	private void newButtonClicked()
	{
		rightPanelLabel.setText(Util.getLangString("lbl_nuevo_banco").toUpperCase());
		nombreField.clear();
		// Key 0 marks a new bank. It is boxed as an Integer here, which the int cast in save
		// expects.
		nombreField.setUserData(0);
		detailsBox.setVisible(false);
		editBox.setVisible(true);
		nombreField.requestFocus();
	}
	
	@FXML
	private void saveButtonClicked()
	{
		// An empty name shakes the field, saves nothing and leaves the edit box open. A name of
		// only spaces is not empty and passes.
		if (nombreField.getText().length() == 0)
		{
			Util.shakeRequiredTextField(nombreField, true);
			return;
		}
		Transaction t = new Transaction("sp_updatebanco");
		t.addInteger("_codbanco", (int)nombreField.getUserData(), false);
		t.addVarchar("_nombrebanco", nombreField.getText());
		t.addVarchar("_login", data.currentUser);
		// On failure the edit box keeps the typed name so the user can retry. The list is reloaded
		// only after a successful call.
		if (!data.executeFunction(t))
			Util.showFooterMessage(t.lastError, 3, false);
		else
		{
			Util.showFooterMessage("msg_operacion_ok", 1, true);
			hidePanels();
			loadTableItems();
		}
	}
	
	private void deleteSelectedItem()
	{
		TableItem item = lista.getSelectionModel().getSelectedItem();
		HotelException eh = new HotelException();
		if (data.deleteRowWithIntID("sp_deletebanco", "codbanco", item.codigo, eh)) {
			loadTableItems();
			hidePanels();
		} else
			Util.showFooterMessage(eh.errorDescription, 3, false);
	}
	
	private void hidePanels()
	{
		editBox.setVisible(false);
		detailsBox.setVisible(false);
		// A null header leaves the right panel untitled until the next selection or button press.
		rightPanelLabel.setText(null);
	}
	
}
