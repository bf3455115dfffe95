/*
 * Maintains the list of tables stored in "mesas": a list on the left and a right panel that
 * switches between a read-only details box and an edit box. Selecting a row fills the details. The
 * new and edit buttons fill the edit box and keep the record code in nombreField's user data,
 * which the save handler later sends to the update procedure. After a successful save or delete,
 * the panels are hidden and the list is reloaded.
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

public class MesasController extends AnchorPane {
	@FXML Label countLabel, rightPanelLabel, nombreLabel, dateLabel;
	@FXML VBox detailsBox, editBox;
	@FXML TextField nombreField;
	@FXML ListView<TableItem> lista;
	
	public MesasController()
	{
		// UI setup runs only when the FXML loaded, because the @FXML fields it uses are injected
		// by that load.
		if (Util.loadFXML(this, "OneFieldView.fxml"))
			initializeUI();
	}
	
	private void initializeUI()
	{
		ListViewHelper<TableItem> lvwHelper = new ListViewHelper<TableItem>(lista);
		// Runs on each selection. It shows the details box and hides the edit box, so only the
		// details are visible after a click.
		lvwHelper.setSelectionListener((_itemData) -> {
			rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
			nombreLabel.setText(_itemData.nombre);
			Util.setTableItemAuthData(dateLabel, _itemData);
			detailsBox.setVisible(true);
			editBox.setVisible(false);
		});
		loadTableItems();
	}

	
	/**
	 * Builds a fresh list from the codmesa and nombremesa columns, replaces the view's items with
	 * it, and then shows its size in the count label.
	 */
	private void loadTableItems()
	{
		ObservableList<TableItem> items = FXCollections.observableArrayList();
		data.getStandardTable("mesas", "codmesa", "nombremesa", items);
		lista.setItems(items);
		Util.setCountLabel(countLabel, items.size());
	}
	
	@FXML
	private void deleteButtonClicked()
	{
		Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
		// The listener is registered right after the box is shown. It runs deleteSelectedItem only
		// when the wrapper reports the OK click.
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
		rightPanelLabel.setText(Util.getLangString("lbl_modificando_mesa").toUpperCase());
		TableItem item = lista.getSelectionModel().getSelectedItem();
		nombreField.setText(item.nombre);
		nombreField.setUserData(item.codigo);
		detailsBox.setVisible(false);
		editBox.setVisible(true);
		nombreField.requestFocus();
	}
	
	@FXML
	private void newButtonClicked()
	{
		rightPanelLabel.setText(Util.getLangString("lbl_nueva_mesa").toUpperCase());
		nombreField.clear();
		// A code of 0 marks a new record, where edit stores the selected row's code. Save casts
		// this user data back to Integer, so one of the two handlers must have run first.
		nombreField.setUserData(0);
		detailsBox.setVisible(false);
		editBox.setVisible(true);
		nombreField.requestFocus();
	}
	
	@FXML
	private void saveButtonClicked()
	{
		// An empty name stops the save and shakes the field instead of calling the procedure.
		if (nombreField.getText().length() == 0) {
			Util.shakeRequiredTextField(nombreField, true);
			return;
		}
		Transaction t = new Transaction("sp_updatemesa");
		t.addInteger("_codmesa", (Integer) nombreField.getUserData(), false);
		t.addVarchar("_nombremesa", nombreField.getText());
		t.addVarchar("_login", data.currentUser);
		if (!data.executeFunction(t)) {
			Util.showFooterMessage(t.lastError, 3, false);
		}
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
		if (data.deleteRowWithIntID("sp_deletemesa", "codmesa", item.codigo, eh))
		{
			loadTableItems();
			hidePanels();
		}
		else
			Util.showFooterMessage(eh.errorDescription, 3, false);
	}

	private void hidePanels() {
		editBox.setVisible(false);
		detailsBox.setVisible(false);
		rightPanelLabel.setText(null);
	}
}
