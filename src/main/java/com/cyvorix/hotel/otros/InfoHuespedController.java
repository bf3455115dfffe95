/*
 * Shows one guest's details together with the list of their stays, keyed by the document passed
 * in. Selecting a stay opens its detail screen as a sub-controller. When that screen signals a
 * refresh, the stays list here is reloaded so it reflects the change.
 */
package com.cyvorix.hotel.otros;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.EstadiaHuespedListCell;
import com.cyvorix.hotel.controls.InfoHuespedBoxController;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.operaciones.InfoEstadiaController;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class InfoHuespedController extends AnchorPane
{
	private final String documento;
	@FXML private InfoHuespedBoxController infoHuespedBox;
	@FXML private ListView<Estadia> estadiasList;
	
	public InfoHuespedController(String _documento)
	{
		documento = _documento;
		if (Util.loadFXML(this, "InfoHuesped.fxml"))
		{
			initializeUI();
		}
	}
	
	private void initializeUI()
	{
		infoHuespedBox.paneWidth = 390;
		infoHuespedBox.refreshHuesped(documento);
		
		// Each row is drawn by EstadiaHuespedListCell instead of the default text cell.
		estadiasList.setCellFactory(list ->
		{
			return new EstadiaHuespedListCell();
		});
		ListViewHelper<Estadia> lvwEstadias = new ListViewHelper<>(estadiasList);
		lvwEstadias.setSelectionListener(_itemData ->
		{
			loadInfoEstadia(_itemData.codEstadia);
		});
		
		loadEstadias();
	}
	
	private void loadInfoEstadia(int _codEstadia)
	{
		InfoEstadiaController infoEstadia = new InfoEstadiaController(_codEstadia);
		// Reloads this guest's stays whenever the opened stay screen asks for a refresh, whatever
		// id it passes.
		infoEstadia.setMustRefreshListener(_id ->
		{
			loadEstadias();
		});
		
		// The stay code is passed as text alongside the stay label when the sub-screen opens.
		EslyHotel.wrapper.loadSubController(infoEstadia,
		new ControlUserData(600, Util.getLangString("lbl_estadia"),
		601, String.valueOf(_codEstadia),
		1));
	}
	
	private void loadEstadias()
	{
		// A fresh list is filled and installed on every load, replacing the previous items.
		ObservableList<Estadia> estadias = FXCollections.observableArrayList();
		data.getHuespedEstadias(documento, estadias, -1);
		estadiasList.setItems(estadias);
	}
}
