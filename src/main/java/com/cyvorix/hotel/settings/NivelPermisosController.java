/*
 * Edits which permissions belong to one user level, given at construction. Loading takes the full
 * permission list from Util.getPermisos and ticks the entries whose codes the level has in
 * niveles_permisos. Saving runs inside a database transaction: it deletes the level's permissions,
 * then inserts one row per ticked entry, and rolls back on the first failure before returning to
 * the previous screen.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.ListItemCheckBoxCell;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class NivelPermisosController extends AnchorPane {
	@FXML ListView<ListItem> lista;
	/**
	 * Fixed level code, used for both the permission query and the save procedures.
	 */
	private final int codNivel;
	
	public NivelPermisosController(int _codNivel)
	{
		codNivel = _codNivel;
		if (Util.loadFXML(this, "NivelPermisos.fxml"))
			initializeUI();
	}
	
	private void initializeUI()
	{
		lista.setCellFactory(view -> new ListItemCheckBoxCell());
		loadPermisos();
	}
	
	private void loadPermisos()
	{
		List<Integer> permisosNivel = new ArrayList<Integer>();
		data.getIntegerFieldList(
				"select codpermiso from niveles_permisos where codnivel="+String.format("%d", codNivel), permisosNivel);		
		
		ObservableList<ListItem> permisosArray = FXCollections.observableArrayList();
		List<ListItem> permisos = Util.getPermisos();
		
		for (int i = 0; i < permisos.size(); i++) {
			ListItem item = permisos.get(i);
			// Example: if the query returns 3 and 8, the permissions with codigo 3 and 8 are
			// marked as selected.
			if (permisosNivel.contains(item.codigo))
				item.isSelected = true;
			permisosArray.add(item);
		}
		lista.setItems(permisosArray);
	}
	
	@FXML
	private void saveButtonClicked()
	{
		data.beginTransaction();
		Transaction t = new Transaction("sp_deletenivelpermisos");
		t.addInteger("_codnivel", codNivel, false);
		if (!data.executeFunction(t))
		{
			data.rollbackTransaction();
			Util.showFooterMessage(t.lastError, 3, false);
			return;
		}
		
		List<ListItem> permisos = lista.getItems();
		
		// The same Transaction is reused. The placeholder 0 reserves the _codpermiso slot, and
		// replaceInteger(1, …) overwrites it for each ticked item, so the order of the two adds
		// must stay.
		t.prepareFunction("sp_insertnivelpermiso");
		t.addInteger("_codnivel", codNivel, false);
		t.addInteger("_codpermiso", 0, false);		
		
		for (int i = 0; i < permisos.size(); i++) {
			ListItem item = permisos.get(i);
			if (item.isSelected)
			{
				t.replaceInteger(1, item.codigo);
				if (!data.executeFunction(t))
				{
					data.rollbackTransaction();
					Util.showFooterMessage(t.lastError, 3, false);
					return;
				}
			}
		}
		// The commit is reached only when the delete and every insert succeeded. Otherwise the
		// early returns leave the transaction rolled back.
		data.commitTransaction();
		Util.showFooterMessage("msg_operacion_ok", 1, true);
		Util.historyGoBack();
	}
}
