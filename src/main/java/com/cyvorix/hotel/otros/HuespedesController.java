/*
 * Guest management screen. Typing or clicking search fills a list of guests, and selecting one
 * shows its details in the right-hand panel. From there, add, edit, delete, stay-history and photo
 * actions act on the guest whose document the details box holds. Every panel switch first calls
 * hidePanels, so at most one of the info box and the edit form is visible and the header label is
 * reset. The edit form reports a save through a listener that returns to the info panel for the
 * saved document.
 */
package com.cyvorix.hotel.otros;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.InfoHuespedBoxController;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.Huesped;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;

public class HuespedesController extends AnchorPane
{
	@FXML ListView<Huesped> huespedesList;
	@FXML TextField searchField;
	@FXML Label rightPanelLabel;
	@FXML AnchorPane infoHuespedBox;
	@FXML InfoHuespedBoxController infoHuespedDetailsBox;
	@FXML UpdateHuespedController updateHuesped;
	
	public HuespedesController()
	{
		if (Util.loadFXML(this, "Huespedes.fxml"))
		{
			initializeUI();
		}
	}
	
	/**
	 * Opens the screen already filtered: the keyword is placed in the search box and searched
	 * right away, so the list is filled when the screen first appears.
	 */
	public HuespedesController(String _keyword)
	{
		if (Util.loadFXML(this, "Huespedes.fxml"))
		{
			initializeUI();
		}
		
		searchField.setText(_keyword);
		searchHuespedes(_keyword);
	}
	
	private void initializeUI()
	{
		// This screen lays the shared details box out 350 wide, while the stay-history screen uses
		// 390 for the same control.
		infoHuespedDetailsBox.paneWidth = 350;
		searchField.setOnKeyPressed(key ->
		{
			if (key.getCode() == KeyCode.ENTER)
			{
				// Enter with an empty box does nothing. Unlike the search button, Enter also hides
				// the right panels and does not request focus.
				if (searchField.getText().length() == 0) return;
				
				searchHuespedes(searchField.getText());
				hidePanels();
				searchField.selectAll();
			}
		});
		
		ListViewHelper<Huesped> lvwHuespedes = new ListViewHelper<>(huespedesList);
		lvwHuespedes.setSelectionListener(_itemData ->
		{
			loadInfoHuesped(_itemData);
		});
		// The edit form hands back only the saved guest's document, so the info panel is reloaded
		// with refreshHuesped from that key rather than with loadHuesped, which takes a Huesped
		// object.
		updateHuesped.setHuespedUpdatedListener(_documento ->
		{
			hidePanels();
			rightPanelLabel.setText(Util.getLangString("lbl_informacion_huesped").toUpperCase());
			infoHuespedBox.setVisible(true);
			infoHuespedDetailsBox.refreshHuesped(_documento);
		});
	}
	
	private void searchHuespedes(String _expression)
	{
        ObservableList<Huesped> huespedes = FXCollections.observableArrayList();
        // a special keyword lists the guests currently staying instead of doing a text search
        if (_expression.equalsIgnoreCase(Util.getLangString("hash_vigentes")))
        {
        	data.searchHuespedesVigentes(huespedes);
        } 
        else
        {
        	data.searchHuespedes(_expression, huespedes);
        }
        // Each search installs a brand-new list instead of changing the old one.
        huespedesList.setItems(huespedes);
	}
	
	private void loadInfoHuesped(Huesped _h)
	{
		hidePanels();
		rightPanelLabel.setText(Util.getLangString("lbl_informacion_huesped").toUpperCase());
		infoHuespedBox.setVisible(true);
		infoHuespedDetailsBox.loadHuesped(_h);
	}
	
	@FXML
	private void searchButtonClicked()
	{
		if (searchField.getText().length() == 0) return;
		
		searchHuespedes(searchField.getText());
		searchField.selectAll();
		searchField.requestFocus();
	}
	
	@FXML
	private void addButtonClicked()
	{
		hidePanels();
		rightPanelLabel.setText(Util.getLangString("btn_agregar_huesped").toUpperCase());
		// Fields are cleared before the form is shown, so values from a previous edit never leak
		// into a new guest.
		updateHuesped.clearFields();
		updateHuesped.setVisible(true);
		updateHuesped.requestFocus();
	}
	
	@FXML
	private void editButtonClicked()
	{
		hidePanels();
		rightPanelLabel.setText(Util.getLangString("lbl_modificando_huesped").toUpperCase());
		updateHuesped.setVisible(true);
		// Editing targets the guest currently shown in the info box, found through its document.
		updateHuesped.loadHuesped(infoHuespedDetailsBox.getDocumento());
	}
	
	@FXML
	private void deleteButtonClicked()
	{
		// Deletes through the stored procedure inside a transaction. On failure it rolls back,
		// shows the procedure's error and leaves the panels and list untouched.
		Transaction t = new Transaction("sp_deletehuesped");
		t.addVarchar("_documento", infoHuespedDetailsBox.getDocumento());
		data.beginTransaction();
		if (!data.executeFunction(t))
		{
			data.rollbackTransaction();
			Util.showFooterMessage(t.lastError, 3, false);
			return;
		}
		data.commitTransaction();
		
		Util.showFooterMessage("msg_operacion_ok", 1, true);
		hidePanels();
		// Reruns the current search so the deleted guest drops out of the list.
		searchHuespedes(searchField.getText());
	}
	
	@FXML
	private void infoButtonClicked()
	{
		Huesped h = new Huesped();
		// Reloads the guest from the database by document. If the lookup fails, no sub-screen
		// opens.
		if (data.getHuesped(infoHuespedDetailsBox.getDocumento(), h))
		{
			InfoHuespedController info = new InfoHuespedController(h.documento);
			// The stay-history screen gets the document, with the guest's first and last names
			// passed alongside in the ControlUserData.
			EslyHotel.wrapper.loadSubController(info, 
			new ControlUserData(600, h.nombres,
			601, h.apellidos,
			1));
		}
	}
	
	@FXML
	private void photoButtonClicked()
	{
		Huesped h = new Huesped();
		if (data.getHuesped(infoHuespedDetailsBox.getDocumento(), h))
		{
			HuespedFotosController photos = new HuespedFotosController(h.documento);
			// The gallery title text and the full name, joined with a space as in "Ana Ruiz", go
			// with the photo screen.
			EslyHotel.wrapper.loadSubController(photos, 
			new ControlUserData(600, Util.getLangString("btn_galeria_fotos"),
			601, String.format("%s %s", h.nombres, h.apellidos),
			1));
		}
	}

	private void hidePanels()
	{
		rightPanelLabel.setText(null);
		updateHuesped.setVisible(false);
		infoHuespedBox.setVisible(false);
	}
}
