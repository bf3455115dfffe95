/*
 * Maintains user levels stored in "niveles": a list on the left and a right panel that switches
 * between a read-only details box and an edit box. Selecting a row fills the details. The new and
 * edit buttons fill the edit box and keep the level code in nombreField's user data for the save
 * procedure. The settings button opens the permission editor for the selected level as a
 * sub-screen. After a successful save or delete, the panels are hidden and the list is reloaded.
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

public class NivelesController extends AnchorPane {
	@FXML Label countLabel, rightPanelLabel, nombreLabel, dateLabel;
	@FXML VBox detailsBox, editBox;
	@FXML TextField nombreField;
	@FXML ListView<TableItem> lista;
	
	public NivelesController()
	{
		// Setup runs only if the FXML loaded, since the injected fields are needed.
		if (Util.loadFXML(this, "Niveles.fxml"))
			initializeUI();
	}
	
	private void initializeUI()
	{
		ListViewHelper<TableItem> lvwHelper = new ListViewHelper<TableItem>(lista);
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
	 * Builds a fresh list from the codnivel and nombrenivel columns, replaces the view's items,
	 * and shows the new size in the count label.
	 */
	private void loadTableItems()
	{
		ObservableList<TableItem> items = FXCollections.observableArrayList();
		data.getStandardTable("niveles", "codnivel", "nombrenivel", items);
		lista.setItems(items);
		Util.setCountLabel(countLabel, items.size());
	}
	
	@FXML
	private void deleteButtonClicked()
	{
		Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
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
		rightPanelLabel.setText(Util.getLangString("lbl_modificando_nivel_usuario").toUpperCase());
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
		rightPanelLabel.setText(Util.getLangString("lbl_nuevo_nivel_usuario").toUpperCase());
		nombreField.clear();
		// A code of 0 marks a new level, where edit stores the selected row's code. Save casts
		// this value back to Integer, so one of these handlers must run first.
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
		Transaction t = new Transaction("sp_updatenivel");
		t.addInteger("_codnivel", (Integer) nombreField.getUserData(), false);
		t.addVarchar("_nombrenivel", nombreField.getText());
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

	@FXML
	private void settingsButtonClicked()
	{
		TableItem item = lista.getSelectionModel().getSelectedItem();
		// Opens the permission editor for the selected level's code. The title is built by
		// String.format, which inserts the level name into the lbl_permisos_de_ text. The numeric
		// ControlUserData arguments are passed through as they are.
		EslyHotel.wrapper.loadSubController(new NivelPermisosController(item.codigo), 
				new ControlUserData(3000, 
						String.format(Util.getLangString("lbl_permisos_de_"), item.nombre), 
						3002, 
						"", 
						2));
	}
	
	private void deleteSelectedItem()
	{
		TableItem item = lista.getSelectionModel().getSelectedItem();
		HotelException eh = new HotelException();
		// On success the list is reloaded before the panels are hidden. On failure the error text
		// filled into eh is shown and the panels stay as they are.
		if (data.deleteRowWithIntID("sp_deletenivel", "codnivel", item.codigo, eh))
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
