/*
 * Manages customers, each with a name, reference, credit days, balance and audit fields, loaded
 * through data.getClientes. Selecting a customer fills the read-only details box, with the balance
 * formatted by Util.getSTNumberFormat. The new and edit buttons open the edit box and park the
 * customer code in nombreField's user data, with 0 for a new customer. Save sends the code, name,
 * reference, credit days and login to sp_updatecliente. Delete, once confirmed, sends the selected
 * customer's code to sp_deletecliente. A successful save or delete hides both panels and reloads
 * the list.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.IntegerTextField;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.Cliente;
import com.cyvorix.hotel.db.HotelException;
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

public class ClientesController extends AnchorPane {

	@FXML Label countLabel;
	@FXML ListView<Cliente> lista;
	@FXML VBox detailsBox;
	@FXML Label rightPanelLabel;
	@FXML Label nombreLabel;
	@FXML Label referenciaLabel;
	@FXML Label diasCreditoLabel;
	@FXML Label saldoLabel;
	@FXML Label dateLabel;
	@FXML VBox editBox;
	@FXML TextField nombreField;
	@FXML TextField referenciaField;
	@FXML IntegerTextField diasCreditoField;
	
	public ClientesController() {
		if (Util.loadFXML(this, "Clientes.fxml"))
			initializeUI();
	}
	
	private void initializeUI()
	{
		ListViewHelper<Cliente> lvwHelper = new ListViewHelper<Cliente>(lista);
		// Showing the details box hides the edit box, so selecting another customer drops any
		// unsaved edit.
		lvwHelper.setSelectionListener( (Cliente _itemData) -> {
				rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
				nombreLabel.setText(_itemData.nombreCliente);
				referenciaLabel.setText(_itemData.referencia);
				diasCreditoLabel.setText(String.valueOf(_itemData.diasCredito));
				saldoLabel.setText(Util.getSTNumberFormat(_itemData.saldo));
				// Cliente carries its own registration and edit fields, and they are passed one by
				// one to fill the audit label.
				Util.setLabelAuthData(dateLabel, 
						_itemData.fechaRegistro, _itemData.loginRegistro, 
						_itemData.fechaEdicion, _itemData.loginEdicion);
				detailsBox.setVisible(true);
				editBox.setVisible(false);
		});
		loadClientes();
	}
	
	@FXML
	private void newButtonClicked()
	{
		rightPanelLabel.setText(Util.getLangString("lbl_nuevo_cliente").toUpperCase());
		// 0 is the key of a customer not yet stored. It is boxed as an Integer, which the int cast
		// in save expects.
		nombreField.setUserData(0);
		nombreField.clear();
		referenciaField.clear();
		diasCreditoField.clear();
		editBox.setVisible(true);
		detailsBox.setVisible(false);
		nombreField.requestFocus();
	}
	
	@FXML
	private void saveButtonClicked()
	{
		// Only the name is required here. Reference and credit days go to the database as typed,
		// even when empty.
		if (nombreField.getText().length() == 0)
		{
			Util.shakeRequiredTextField(nombreField, true);
			return;
		}
		Transaction t = new Transaction("sp_updatecliente");
		t.addInteger("_codcliente", (int)nombreField.getUserData(), false);
		t.addVarchar("_nombrecliente", nombreField.getText());
		t.addVarchar("_referencia", referenciaField.getText());
		t.addInteger("_diascredito", diasCreditoField.getInteger(), false);
		t.addVarchar("_login", data.currentUser);
		// On failure the error text appears and the edit box stays filled. On success the panels
		// close and the list reloads, with no footer message.
		if (!data.executeFunction(t)) 
		{
			Util.showFooterMessage(t.lastError, 3, false);
			return;
		}
		hidePanels();
		loadClientes();
	}
	
	@FXML
	private void editButtonClicked()
	{
		Cliente c = lista.getSelectionModel().getSelectedItem();
		rightPanelLabel.setText(Util.getLangString("lbl_modificando_cliente").toUpperCase());
		// The selected customer's code is kept for save in the same user-data slot that
		// newButtonClicked sets to 0.
		nombreField.setUserData(c.codCliente);
		nombreField.setText(c.nombreCliente);
		referenciaField.setText(c.referencia);
		diasCreditoField.setInteger(c.diasCredito);
		editBox.setVisible(true);
		detailsBox.setVisible(false);
		nombreField.requestFocus();
	}
	
	@FXML
	private void deleteButtonClicked()
	{
		Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
		// Deletion waits for the OK click. deleteSelectedItem then reads the selection at that
		// moment.
		EslyHotel.wrapper.setConfirmOKClicked(new EslyHotel.ClickListener() {
			@Override
			public void Clicked() {
				deleteSelectedItem();	
			}
		});
	}
	
	private void deleteSelectedItem()
	{
		Cliente item = lista.getSelectionModel().getSelectedItem();
		HotelException eh = new HotelException();
		if (data.deleteRowWithIntID("sp_deletecliente", "codcliente", item.codCliente, eh)) {
			loadClientes();
			hidePanels();
		} else
			Util.showFooterMessage(eh.errorDescription, 3, false);
	}
	
	private void loadClientes()
	{
		// The list is rebuilt on each call, and the count label follows its size.
		ObservableList<Cliente> clientes = FXCollections.observableArrayList();
		data.getClientes(clientes);
		lista.setItems(clientes);
		Util.setCountLabel(countLabel, clientes.size());
	}
	
	/**
	 * Only the two boxes are hidden here. The header label keeps its last text.
	 */
	private void hidePanels() {
		detailsBox.setVisible(false);
		editBox.setVisible(false);
	}
}
