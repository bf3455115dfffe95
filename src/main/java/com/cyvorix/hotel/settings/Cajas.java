/*
 * Lists the cash registers stored in the cajas table and lets the user view, add, rename and
 * delete them in the OneFieldView layout. A selected row shows its name and audit data in the
 * details box. The new and edit buttons open the edit box, storing the row key (0 when new) as
 * nombreField's user data. Save hands that key, the name and the login to sp_updatecaja. Delete,
 * once confirmed, hands the selected code to sp_deletecaja. Each successful change reloads the
 * list from the database and hides both panels.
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

public class Cajas extends AnchorPane {

	@FXML Label countLabel;
	@FXML Label rightPanelLabel;
	@FXML Label nombreLabel;
	@FXML Label dateLabel;
	@FXML VBox detailsBox;
	@FXML VBox editBox;
	@FXML TextField nombreField;
	@FXML ListView<TableItem> lista;
	
	public Cajas() {
		if (Util.loadFXML(this, "OneFieldView.fxml"))
			initializeUI();
	}
	
	private void initializeUI()
	{
		ListViewHelper<TableItem> lvwHelper = new ListViewHelper<TableItem>(lista);
		// Showing the details box also hides the edit box, so selecting a row cancels an edit that
		// was not saved.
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
		// The count label is set from the freshly loaded list, so it always matches the rows shown
		// after each reload.
		ObservableList<TableItem> items = FXCollections.observableArrayList();
		data.getStandardTable("cajas", "codcaja", "nombrecaja", items);
		lista.setItems(items);
		Util.setCountLabel(countLabel, items.size());
	}
	
	@FXML
	private void deleteButtonClicked()
	{
		Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
		// The confirm box is shown before the listener is set. The delete runs only on OK and uses
		// whatever row is selected at that time.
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
		rightPanelLabel.setText(Util.getLangString("lbl_modificando_caja").toUpperCase());
		TableItem item = lista.getSelectionModel().getSelectedItem();
		nombreField.setText(item.nombre);
		// The key is kept in the field's user data for saveButtonClicked, which casts it to int.
		// Either this method or newButtonClicked has to run first.
		nombreField.setUserData(item.codigo);
		detailsBox.setVisible(false);
		editBox.setVisible(true);
		nombreField.requestFocus();
	}
	
	@FXML
	private void newButtonClicked()
	{
		rightPanelLabel.setText(Util.getLangString("lbl_nueva_caja").toUpperCase());
		nombreField.clear();
		// 0 stands for a register that does not exist yet and is sent as _codcaja on save.
		nombreField.setUserData(0);
		detailsBox.setVisible(false);
		editBox.setVisible(true);
		nombreField.requestFocus();
	}
	
	@FXML
	private void saveButtonClicked()
	{
		// An empty name shakes the field and returns early without calling the database, leaving
		// the edit box open.
		if (nombreField.getText().length() == 0)
		{
			Util.shakeRequiredTextField(nombreField, true);
			return;
		}
		Transaction t = new Transaction("sp_updatecaja");
		t.addInteger("_codcaja", (int)nombreField.getUserData(), false);
		t.addVarchar("_nombrecaja", nombreField.getText());
		t.addVarchar("_login", data.currentUser);
		// When the call fails, its error text goes to the footer and the edit box stays open with
		// the typed name. Only success hides the panels and refreshes the list.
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
		if (data.deleteRowWithIntID("sp_deletecaja", "codcaja", item.codigo, eh)) {
			loadTableItems();
			hidePanels();
		} else
			Util.showFooterMessage(eh.errorDescription, 3, false);
	}
	
	private void hidePanels()
	{
		editBox.setVisible(false);
		detailsBox.setVisible(false);
		// Besides hiding both boxes, this clears the header so nothing stale stays above the empty
		// panel.
		rightPanelLabel.setText(null);
	}
	
}
