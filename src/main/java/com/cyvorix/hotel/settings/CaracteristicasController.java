/*
 * Manages the room features stored in the caracteristicas table through the OneFieldView layout:
 * list, details, add, rename and delete. A selection fills the details box with the name and audit
 * data. The new and edit buttons open the edit box and store the feature key, 0 for a new one, in
 * nombreField's user data. Save reads that key back and sends it with the name and login to
 * sp_updatecaracteristica. Delete sends the selected code to sp_deletecaracteristica only after
 * the user confirms. A successful save or delete reloads the list and hides both panels.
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

public class CaracteristicasController extends AnchorPane {

	@FXML Label countLabel;
	@FXML Label rightPanelLabel;
	@FXML Label nombreLabel;
	@FXML Label dateLabel;
	@FXML VBox detailsBox;
	@FXML VBox editBox;
	@FXML TextField nombreField;
	@FXML ListView<TableItem> lista;
	
	public CaracteristicasController() {
		if (Util.loadFXML(this, "OneFieldView.fxml"))
			initializeUI();
	}
	
	private void initializeUI()
	{
		ListViewHelper<TableItem> lvwHelper = new ListViewHelper<TableItem>(lista);
		// Each selection shows the details box and hides the edit box, so the two panels never
		// appear together and an unsaved edit is dropped.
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
		// The list is rebuilt on every reload rather than patched, and the count label is
		// recomputed from its size.
		ObservableList<TableItem> items = FXCollections.observableArrayList();
		data.getStandardTable("caracteristicas", "codcaracteristica", "nombrecaracteristica", items);
		lista.setItems(items);
		Util.setCountLabel(countLabel, items.size());
	}
	
	@FXML
	private void deleteButtonClicked()
	{
		Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
		// Deletion is deferred to the OK click of the confirm box. The selected row is read only
		// then, inside deleteSelectedItem.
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
		rightPanelLabel.setText(Util.getLangString("lbl_modificando_caracteristica").toUpperCase());
		TableItem item = lista.getSelectionModel().getSelectedItem();
		nombreField.setText(item.nombre);
		// The feature key is kept in the field's user data for save, which casts it to int. This
		// method or newButtonClicked must therefore run before saveButtonClicked.
		nombreField.setUserData(item.codigo);
		detailsBox.setVisible(false);
		editBox.setVisible(true);
		nombreField.requestFocus();
	}
	
	@FXML
	private void newButtonClicked()
	{
		rightPanelLabel.setText(Util.getLangString("lbl_nueva_caracteristica").toUpperCase());
		nombreField.clear();
		// 0 marks a feature not yet stored and is passed as _codcaracteristica on save.
		nombreField.setUserData(0);
		detailsBox.setVisible(false);
		editBox.setVisible(true);
		nombreField.requestFocus();
	}
	
	@FXML
	private void saveButtonClicked()
	{
		// A blank name shakes the field and returns before any database call. The edit box stays
		// as it was.
		if (nombreField.getText().length() == 0)
		{
			Util.shakeRequiredTextField(nombreField, true);
			return;
		}
		Transaction t = new Transaction("sp_updatecaracteristica");
		t.addInteger("_codcaracteristica", (int)nombreField.getUserData(), false);
		t.addVarchar("_nombrecaracteristica", nombreField.getText());
		t.addVarchar("_login", data.currentUser);
		// A failed call shows its lastError and keeps the edit box filled. A successful one shows
		// the OK message, hides the panels and reloads.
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
		if (data.deleteRowWithIntID("sp_deletecaracteristica", "codcaracteristica", item.codigo, eh)) {
			loadTableItems();
			hidePanels();
		} else
			Util.showFooterMessage(eh.errorDescription, 3, false);
	}
	
	private void hidePanels()
	{
		editBox.setVisible(false);
		detailsBox.setVisible(false);
		// Clearing the header text keeps the right panel untitled while both boxes are hidden.
		rightPanelLabel.setText(null);
	}
	
}
