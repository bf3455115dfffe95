/*
 * Manages room types with a list of types on the left and a right panel that shows either the
 * details of the selected type or an edit form. Selecting a row fills the details box, including
 * the type's characteristics read through a join. The edit and new buttons switch to the edit box
 * and load every characteristic as a checkable list. nombreField's user data carries the code
 * being edited from those handlers to save. Save updates the type, removes its characteristic
 * links and inserts the checked ones inside one database transaction, then reloads the list.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.ListItemCheckBoxCell;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.HotelException;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.TableItem;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class TiposHabitacionController extends AnchorPane {
    @FXML Label countLabel;
    @FXML Label rightPanelLabel, nombreLabel, dateLabel, caracteristicasLabel;
    @FXML VBox detailsBox,editBox;
    @FXML TextField nombreField;
    @FXML ListView<TableItem> lista;
    @FXML ListView<ListItem> caracteristicasLista;
    public TiposHabitacionController() {
        // initializeUI runs only when the FXML loaded, since it uses the injected controls.
        if (Util.loadFXML(this,"TiposHabitacion.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        ListViewHelper<TableItem> lvwHelper = new ListViewHelper<>(lista);
        // Each selection shows the details box and hides the edit box, so any edit in progress is
        // dropped when the user picks another row.
        lvwHelper.setSelectionListener(_itemData -> {
            rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
            nombreLabel.setText(_itemData.nombre);
            Util.setTableItemAuthData(dateLabel, _itemData);
            List<String> items = new ArrayList<>();
            // The selected code is formatted into the join query and the names land in items;
            // items.toString() renders them as a bracketed comma list, for example [A, B].
            data.getStringFieldList(String.format("select b.nombrecaracteristica from tiposhabitacion_caracteristicas as a inner join caracteristicas as b on a.codcaracteristica=b.codcaracteristica where a.codtipo=%s",_itemData.codigo),items);
            caracteristicasLabel.setText(items.toString());
            detailsBox.setVisible(true);
            editBox.setVisible(false);

        });
        // Each row is drawn by ListItemCheckBoxCell; save later reads every item's isSelected flag
        // to decide which links to insert.
        caracteristicasLista.setCellFactory(listView -> new ListItemCheckBoxCell());
        loadTableItems();
    }

    private void loadTableItems() {
        ObservableList<TableItem> items = FXCollections.observableArrayList();
        // A fresh list is built from tiposhabitacion on every reload and replaces the old one, and
        // the count label follows its size.
        data.getStandardTable("tiposhabitacion","codtipo","nombretipo",items);
        lista.setItems(items);
        Util.setCountLabel(countLabel,items.size());
    }

    /**
     * Reloads every characteristic in name order. When _checkArray is true, each item is marked
     * selected if its codigo is in _array, so [2, 5] checks codes 2 and 5 and unchecks the rest.
     * When false, _array is never read, which is why newButtonClicked can pass null.
     */
    private void loadCaracteristicas(boolean _checkArray,List<Integer> _array) {
        caracteristicasLista.getSelectionModel().clearSelection();
        ObservableList<ListItem> items = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codcaracteristica, nombrecaracteristica from caracteristicas order by nombrecaracteristica",items);

        if (_checkArray) {
            for (int i=0;i<items.size();i++) {
                ListItem item = items.get(i);
                item.isSelected=_array.contains(item.codigo);
            }
        }
        caracteristicasLista.setItems(items);
    }

    @FXML
    private void deleteButtonClicked() {
        Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
        // The delete runs only if the user confirms, and deleteSelectedItem reads whichever row is
        // selected at that moment.
        EslyHotel.wrapper.setConfirmOKClicked(new EslyHotel.ClickListener() {
            @Override
            public void Clicked() {
                deleteSelectedItem();
            }
        });
    }

    @FXML
    private void editButtonClicked() {
        rightPanelLabel.setText(Util.getLangString("lbl_modificando_tipo_habitacion").toUpperCase());
        TableItem item = lista.getSelectionModel().getSelectedItem();
        List<Integer> items = new ArrayList<>();
        // These are the codes already linked to this type, used to pre-check the characteristic
        // list.
        data.getIntegerFieldList(String.format("select codcaracteristica from tiposhabitacion_caracteristicas where codtipo=%d",item.codigo),items);
        loadCaracteristicas(true,items);
        nombreField.setText(item.nombre);
        // Save sends this code as _codtipo, so the form updates the type it was opened for.
        nombreField.setUserData(item.codigo);
        detailsBox.setVisible(false);
        editBox.setVisible(true);
        nombreField.requestFocus();
    }

    @FXML
    private void newButtonClicked() {
        rightPanelLabel.setText(Util.getLangString("lbl_nuevo_tipo_habitacion").toUpperCase());
        nombreField.clear();
        loadCaracteristicas(false, null);
        // 0 is what save sends as _codtipo for a new type; the code returned by the procedure is
        // used after that.
        nombreField.setUserData(0);
        detailsBox.setVisible(false);
        editBox.setVisible(true);
        nombreField.requestFocus();
    }

    @FXML
    private void saveButtonClicked() {
        // An empty name shakes the field and stops before any database work.
        if (nombreField.getText().length() == 0) {
            Util.shakeRequiredTextField(nombreField,true);
            return;
        }

        // Every step below shares one transaction, and each failure path rolls back before
        // returning so no partial change is kept.
        data.beginTransaction();
        Transaction t = new Transaction("sp_updatetipohabitacion");
        t.addInteger("_codtipo",(int) nombreField.getUserData(),true);
        t.addVarchar("_nombretipo",nombreField.getText());
        t.addVarchar("_login",data.currentUser);
        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError,3,false);
            data.rollbackTransaction();
            return;
        }
        // The later calls use the code returned by the update rather than the user data, so a
        // newly created type also gets its links.
        final int codigo = t.returnedValue;
        //borramos primero:
        t.prepareFunction("sp_deletetipohabitacioncaracteristicas");
        // Removing every existing link first makes the insert loop a full replacement, so
        // unchecking a characteristic drops its link.
        t.addInteger("_codtipo",codigo,false);
        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError,3,false);
            data.rollbackTransaction();
            return;
        }
        //se agregan:
        t.prepareFunction("sp_inserttipohabitacioncaracteristica");
        // One Transaction is reused for every insert; _codcaracteristica starts at 0 and is
        // overwritten for each checked item.
        t.addInteger("_codtipo",codigo,false);
        t.addInteger("_codcaracteristica",0,false);
        ObservableList<ListItem> caracteristicas = caracteristicasLista.getItems();
        for (int i=0;i<caracteristicas.size();i++) {
            ListItem item = caracteristicas.get(i);
            if (item.isSelected) {
                // Position 1 matches _codcaracteristica in the order the parameters were added.
                // With three checked items this runs three inserts, and a failure on the second
                // rolls back the type update and the delete too.
                t.replaceInteger(1,item.codigo);
                if (!data.executeFunction(t)) {
                    Util.showFooterMessage(t.lastError, 3, false);
                    data.rollbackTransaction();
                    return;
                }
            }
        }

        // The commit happens only after every insert succeeded; the panels then close and the list
        // reloads.
        data.commitTransaction();
        Util.showFooterMessage("msg_operacion_ok",1,true);
        hidePanels();
        loadTableItems();
    }

    private void deleteSelectedItem() {
        TableItem item = lista.getSelectionModel().getSelectedItem();
        HotelException eh = new HotelException();
        // On failure eh holds the message shown in the footer, and the panels stay as they were.
        if (data.deleteRowWithIntID("sp_deletetipohabitacion","_codtipo",item.codigo,eh)) {
            loadTableItems();
            hidePanels();
        } else {
            Util.showFooterMessage(eh.errorDescription,3,false);
        }
    }

    /**
     * Returns the right panel to its empty state after a save or delete.
     */
    private void hidePanels() {
        editBox.setVisible(false);
        detailsBox.setVisible(false);
        rightPanelLabel.setText(null);
    }





}
