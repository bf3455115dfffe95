/*
 * Maintains currencies from data.getMonedas, each with a name, symbol, exchange rate and a
 * local-currency flag. Selecting a list row fills a read-only details box. The new and edit
 * buttons fill an edit form and keep the currency code in nombreField's user data, where 0 is used
 * for a new entry. Saving sends all form values to one update procedure and then reloads the list.
 * Checking the local-currency box sets the rate to 1 and locks the rate field.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.NumericTextField;
import com.cyvorix.hotel.db.HotelException;
import com.cyvorix.hotel.db.Moneda;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class MonedasController extends AnchorPane {
	@FXML VBox editBox, detailsBox;
	@FXML Label nombreLabel, siglasLabel, monedaLocalLabel, tasaCambioLabel;
	@FXML Label dateLabel, countLabel, rightPanelLabel;
	@FXML TextField nombreField, siglasField;
	@FXML CheckBox monedaLocalField;
	@FXML NumericTextField tasaCambioField;
	@FXML ListView<Moneda> lista;

	public MonedasController()
	{
		if (Util.loadFXML(this, "Monedas.fxml"))
			initializeUI();
	}
	
	private void initializeUI()
	{
		ListViewHelper<Moneda> lvwHelper = new ListViewHelper<Moneda>(lista);
		// Fills the details for the selected currency. The local-currency label stays blank for
		// currencies without the flag.
		lvwHelper.setSelectionListener((_itemData) -> {
			rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
			nombreLabel.setText(_itemData.nombreMoneda);
			siglasLabel.setText(_itemData.siglas);
			tasaCambioLabel.setText(Util.getSTNumberFormat(_itemData.tasaCambio));
			monedaLocalLabel.setText(_itemData.isMonedaLocal ? Util.getLangString("lbl_moneda_local") : "");
			Util.setLabelAuthData(dateLabel, _itemData.fechaRegistro, _itemData.loginRegistro, 
					_itemData.fechaEdicion, _itemData.loginEdicion);
			editBox.setVisible(false);
			detailsBox.setVisible(true);
		});
		loadMonedas();
	}
	
	private void loadMonedas()
	{
		ObservableList<Moneda> monedas = FXCollections.observableArrayList();
		data.getMonedas(monedas);
		lista.setItems(monedas);
		Util.setCountLabel(countLabel, monedas.size());
	}
	
	@FXML
	private void newButtonClicked()
	{
		rightPanelLabel.setText(Util.getLangString("lbl_nueva_moneda").toUpperCase());
		nombreField.clear();
		// Re-enabling the rate field matters because a previous edit of the local currency leaves
		// it disabled.
		nombreField.setUserData(0);
		siglasField.clear();
		monedaLocalField.setSelected(false);
		tasaCambioField.clear();
		tasaCambioField.setDisable(false);
		detailsBox.setVisible(false);
		editBox.setVisible(true);
		nombreField.requestFocus();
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
	
	private void deleteSelectedItem()
	{
		Moneda item = lista.getSelectionModel().getSelectedItem();
		HotelException eh = new HotelException();
		// On success the list is reloaded and the panels are hidden. On failure the error text
		// filled into eh is shown and the panels stay as they are.
		if (data.deleteRowWithIntID("sp_deletemoneda", "codmoneda", item.codMoneda, eh))
		{
			loadMonedas();
			hidePanels();
		}
		else
			Util.showFooterMessage(eh.errorDescription, 3, false);
	}
	
	@FXML
	private void editButtonClicked()
	{
		Moneda m = lista.getSelectionModel().getSelectedItem();
		rightPanelLabel.setText(Util.getLangString("lbl_modificando_moneda").toUpperCase());
		nombreField.setUserData(m.codMoneda);
		nombreField.setText(m.nombreMoneda);
		siglasField.setText(m.siglas);
		monedaLocalField.setSelected(m.isMonedaLocal);
		// The rate is shown with grouping and five decimals, for example 1234.5 becomes
		// "1,234.50000".
		tasaCambioField.setBigDecimal(m.tasaCambio, new DecimalFormat("#,##0.00000"));
		// The local currency's rate is shown but cannot be edited.
		tasaCambioField.setDisable(m.isMonedaLocal);
		detailsBox.setVisible(false);
		editBox.setVisible(true);
		nombreField.requestFocus();
	}
	
	@FXML
	private void saveButtonClicked()
	{
		if (nombreField.getText().length() == 0) {
			Util.shakeRequiredTextField(nombreField, true);
			return;
		}
		
		Transaction t = new Transaction("sp_updatemoneda");
		// The cast relies on newButtonClicked or editButtonClicked having stored an Integer code
		// in the user data.
		t.addInteger("_codmoneda", (Integer) nombreField.getUserData(), false);
		t.addVarchar("_nombremoneda", nombreField.getText());
		t.addVarchar("_siglas", siglasField.getText());
		// The flag and the rate are sent side by side, so the procedure receives whatever the rate
		// field holds at save time.
		t.addBoolean("_monedalocal", monedaLocalField.isSelected());
		t.addNumeric("_tasacambio", tasaCambioField.getBigDecimal());
		t.addVarchar("_login", data.currentUser);
		if (!data.executeFunction(t))
			Util.showFooterMessage(t.lastError, 3, false);
		else {
			Util.showFooterMessage("msg_operacion_ok", 1, true);
			hidePanels();
			loadMonedas();
		}
	}
	
	@FXML
	private void monedaLocalChanged()
	{
		// Checking the box forces the rate to 1 and locks the field. Unchecking only unlocks it,
		// so the 1 remains until the user types another value.
		if (monedaLocalField.isSelected()) {
			tasaCambioField.setBigDecimal(BigDecimal.ONE);
			tasaCambioField.setDisable(true);
		}
		else
			tasaCambioField.setDisable(false);
	}
		
	private void hidePanels() {
		editBox.setVisible(false);
		detailsBox.setVisible(false);
		rightPanelLabel.setText("");
	}
}
