/*
 * Manages rooms through a list of all rooms, a read-only details panel and one edit form that both
 * creates and modifies a room. The form carries the room's code in nombreField's user data, 0 for
 * a new room. Saving sends that code to sp_updatehabitacion and uses the code it returns to
 * replace the room's characteristics inside the same database transaction. The details and edit
 * panels are shown one at a time, and hidePanels hides both after a save or delete. The type,
 * location and status combos are filled once at construction, while the characteristic checklist
 * is rebuilt each time the form opens.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.HabitacionListCell;
import com.cyvorix.hotel.controls.InfoHabitacionBoxController;
import com.cyvorix.hotel.controls.IntegerTextField;
import com.cyvorix.hotel.controls.ListItemCheckBoxCell;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.Habitacion;
import com.cyvorix.hotel.db.HotelException;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.util.Callback;

public class HabitacionesController extends AnchorPane {
    
    @FXML Label countLabel;
    @FXML Label rightPanelLabel;
    @FXML InfoHabitacionBoxController infoHabitacionBox;
    @FXML VBox detailsBox;
    @FXML ScrollPane editBox;
    @FXML TextField nombreField;
    @FXML IntegerTextField capacidadField;
    @FXML ComboBox tiposList;
    @FXML ComboBox ubicacionesList;
    @FXML ComboBox statusList;
    @FXML CheckBox activaField;
    @FXML ListView<ListItem> caracteristicasList;
    @FXML ImageView habitacionImage;    
    @FXML ListView<Habitacion> lista;

    public HabitacionesController() {
        if (Util.loadFXML(this, "Habitaciones.fxml")) {
            initializeUI();
        }
    }
    
    private void initializeUI() {
        
        // Set before any selection can load a room into the box.
        infoHabitacionBox.paneWidth = 330;
        lista.setCellFactory((p) -> new HabitacionListCell());
                
        ListViewHelper<Habitacion> lvwHelper = new ListViewHelper<>(lista);
        // Picking a room shows its details and hides the edit form, leaving any unsaved edits
        // unsaved.
        lvwHelper.setSelectionListener(_itemData -> {
            rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
            infoHabitacionBox.loadHabitacion(_itemData);
            detailsBox.setVisible(true);
            editBox.setVisible(false);
        });
        
        loadHabitaciones();
        
        ObservableList<ListItem> tipos = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codtipo, nombretipo from tiposhabitacion order by nombretipo", tipos);
        tiposList.setItems(tipos);
        // The first row is selected only when the table has rows; an empty table leaves the combo
        // unselected, and saveButtonClicked then refuses to save and shakes that combo.
        if (tipos.size() > 0)
            tiposList.getSelectionModel().selectFirst();
        
        ObservableList<ListItem> ubicaciones = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codubicacion, nombreubicacion from ubicaciones order by nombreubicacion", ubicaciones);
        ubicacionesList.setItems(ubicaciones);
        if (ubicaciones.size() > 0)
            ubicacionesList.getSelectionModel().selectFirst();
        
        ObservableList<ListItem> status = FXCollections.observableArrayList();
        Util.getHabitacionStatusList(status);
        statusList.setItems(status);
        // The status entries come from Util rather than a query, and the first one is selected
        // with no size check.
        statusList.getSelectionModel().selectFirst();
        
        caracteristicasList.setCellFactory(new Callback<ListView<ListItem>, ListCell<ListItem>>() {
            @Override
            public ListCell<ListItem> call(ListView<ListItem> p) {
                return new ListItemCheckBoxCell();
            }
        });
        
    }
    
    /**
     * Reloads every characteristic from the table on each call; when _checkArray is true, each
     * item is marked selected only if its code is in _array, so an _array of [2, 5] checks just
     * the items with codes 2 and 5. With false, _array is never read and may be null, and items
     * stay as getIntStringFieldList created them.
     */
    private void loadCaracteristicas(boolean _checkArray, List<Integer> _array) {        
        caracteristicasList.setItems(null);
        
        ObservableList<ListItem> items = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codcaracteristica, nombrecaracteristica from caracteristicas order by nombrecaracteristica", items);
        
        if (_checkArray) {
            for (int i=0; i<items.size(); i++) {
            	ListItem item = items.get(i);
                item.isSelected = _array.contains(item.codigo);
            }
        }
        
        caracteristicasList.setItems(items);
        // Height grows at 30 per row so the whole checklist sits inside the scrolling edit box,
        // e.g. 8 characteristics give a height of 240.
        caracteristicasList.setPrefHeight(items.size()*30);
    }
    
    @FXML
    private void newButtonClicked() {
        rightPanelLabel.setText(Util.getLangString("lbl_nueva_habitacion").toUpperCase());
                        
        nombreField.clear();
        // A user data of 0 marks a new room; saveButtonClicked sends it as _codhabitacion.
        nombreField.setUserData(0);
        
        capacidadField.clear();
        habitacionImage.setImage(null);
        // A new room starts active with the first status, and both controls are enabled again
        // because editing a room with status 2 or 4 may have disabled them.
        activaField.setSelected(true);
        statusList.getSelectionModel().selectFirst();
        statusList.setDisable(false);
        activaField.setDisable(false);
        
        // No characteristic is checked for a new room.
        loadCaracteristicas(false, null);
        
        detailsBox.setVisible(false);
        editBox.setVisible(true);
        
        nombreField.requestFocus();
    }
    
    @FXML
    private void deleteButtonClicked() {
        Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
        // The confirm box is shown first and the listener set on the wrapper after it, so the
        // deletion runs only when OK is clicked.
        EslyHotel.wrapper.setConfirmOKClicked(new EslyHotel.ClickListener() {
            @Override
            public void Clicked() {
                deleteSelectedItem();
            }
        });
    }
        
    private void deleteSelectedItem() {
        // Acts on the room selected when OK is clicked.
        Habitacion item = lista.getSelectionModel().getSelectedItem();                        
        HotelException eh = new HotelException();
        // On success the list is reloaded and the panels hidden, because the room shown no longer
        // exists; on failure the description that deleteRowWithIntID put into eh is shown in the
        // footer.
        if (data.deleteRowWithIntID("sp_deletehabitacion", "_codhabitacion", item.codHabitacion, eh)) {
            loadHabitaciones();
            hidePanels();
        } else {
            Util.showFooterMessage(eh.errorDescription, 3, false);
        }
    }
    
    @FXML
    private void editButtonClicked() {
        rightPanelLabel.setText(Util.getLangString("lbl_modificando_habitacion").toUpperCase());
        
        Habitacion h = lista.getSelectionModel().getSelectedItem();
        nombreField.setText(h.nombreHabitacion);
        // Storing the room's code makes a save update this room instead of creating one.
        nombreField.setUserData(h.codHabitacion);
        capacidadField.setText(String.valueOf(h.capacidad));
        Util.selectListItemInComboBox(tiposList, h.codTipo);
        Util.selectListItemInComboBox(ubicacionesList, h.codUbicacion);
        
        Util.selectListItemInComboBox(statusList, h.codStatus);
        activaField.setSelected(h.disponible);
        // Status 2 locks both the status combo and the active box; status 4 locks only the combo
        // and unchecks active; any other status leaves both editable.
        if (h.codStatus == 2) {
            statusList.setDisable(true);
            activaField.setDisable(true);
        } else if (h.codStatus == 4) {
            statusList.setDisable(true);
            activaField.setDisable(false);
            activaField.setSelected(false);
        } else {
            statusList.setDisable(false);
            activaField.setDisable(false);
        }
        
        List<Integer> items = new ArrayList<>();
        // The room's characteristic codes are read with the room code formatted into the query,
        // then used to check the matching items of the checklist.
        data.getIntegerFieldList(String.format("select codcaracteristica from habitaciones_caracteristicas " +
                " where codhabitacion=%d", h.codHabitacion), items);
        loadCaracteristicas(true, items);
        
        // An empty photo name clears the image; otherwise the file of that name in the image path
        // is loaded.
        if (h.foto.length() > 0) {
            Util.loadImage(new File(data.getFilenameInImagePath(h.foto)), habitacionImage, 300);
        } else {
            habitacionImage.setImage(null);
        }
        
        detailsBox.setVisible(false);
        editBox.setVisible(true);
    }
    
    @FXML
    private void saveButtonClicked() {
        // Name, type and location are checked in that order; each failure scrolls the edit box to
        // the top so the shaken field is in view, and stops the save before anything is written.
        if (nombreField.getText().length() == 0) {
            editBox.setVvalue(0);
            Util.shakeRequiredTextField(nombreField, true);
            return;
        }
        
        ListItem tipo = (ListItem) tiposList.getSelectionModel().getSelectedItem();    
        if (tipo == null) {
            editBox.setVvalue(0);
            Util.shakeRequiredComboBox(tiposList, true);
            return;
        }
        
        ListItem ubicacion = (ListItem) ubicacionesList.getSelectionModel().getSelectedItem();    
        if (ubicacion == null) {
            editBox.setVvalue(0);
            Util.shakeRequiredComboBox(ubicacionesList, true);
            return;
        }
        
        // Stays empty when no image is shown, so saving a room without an image sends an empty
        // _foto.
        String filename = "";        
        ListItem status = (ListItem) statusList.getSelectionModel().getSelectedItem();
        
        // Only the file name is stored. The file is copied into the image path unless the same
        // file is already there, so an existing file is reused rather than overwritten; a
        // different one of that name makes it take another name. If the image's source file no
        // longer exists, an empty name is saved.
        if (habitacionImage.getImage() != null) {
            File f = (File) habitacionImage.getUserData();
            if (f.exists()) {
                filename = Util.getImageFilename(f);
                File fileInImagePath = new File(data.getFilenameInImagePath(filename));
                
                if (!fileInImagePath.exists()) {
                    HotelException eh = new HotelException();
                    // A failed copy ends the save before the transaction begins, so no row is
                    // touched.
                    if (!Util.copyFile(f, fileInImagePath, eh)) {
                        Util.showFooterMessage(eh.errorDescription, 3, false);
                        return;
                    }
                }
            }
        }
        
        // An unchecked active box overrides the chosen status, e.g. status 1 with active unchecked
        // is saved as codstatus 4 with _disponible false.
        int codstatus = status.codigo;
        if (activaField.isSelected() == false)
            codstatus = 4;
        
        Transaction t = new Transaction("sp_updatehabitacion");
        t.addInteger("_codhabitacion", (Integer) nombreField.getUserData(), true);
        t.addVarchar("_nombrehabitacion", nombreField.getText());
        t.addInteger("_capacidad", capacidadField.getInteger(), false);
        t.addInteger("_codtipo", tipo.codigo, false);
        t.addInteger("_codubicacion", ubicacion.codigo, false);
        t.addInteger("_codstatus", codstatus, false);
        t.addBoolean("_disponible", activaField.isSelected());
        t.addVarchar("_foto", filename);
        t.addVarchar("_login", data.currentUser);
        
        // Each of the three steps below rolls back and shows t.lastError on failure, so the room
        // and its characteristics are saved together or not at all.
        data.beginTransaction();
        
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
                
        // The characteristic calls use this returned code rather than the user data, so a new
        // room, sent as 0, gets its rows under the code the function returns.
        int codigo = t.returnedValue;
                        
        // All current characteristics of the room are deleted and the checked ones inserted again,
        // rather than comparing old and new sets.
        t.prepareFunction("sp_deletehabitacioncaracteristicas");
        t.addInteger("_codhabitacion", codigo, false);
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
                
        // The insert call is prepared once with 0 for _codcaracteristica, and the loop swaps in
        // each checked code with replaceInteger(1, ...) before running it; with nothing checked no
        // insert runs and the room keeps no characteristics.
        t.prepareFunction("sp_inserthabitacioncaracteristica");
        t.addInteger("_codhabitacion", codigo, false);
        t.addInteger("_codcaracteristica", 0, false);
        
        List<ListItem> items = caracteristicasList.getItems();
        for (int i=0; i<items.size(); i++) {
        	ListItem item = items.get(i);
            if (item.isSelected) {
                t.replaceInteger(1, item.codigo);
                if (!data.executeFunction(t)) {
                    data.rollbackTransaction();
                    Util.showFooterMessage(t.lastError, 3, false);
                    return;
                }
            }
        }
        
        // Committed only after every call succeeded; the panels are then hidden and the list
        // reloaded to show the saved room.
        data.commitTransaction();        
        Util.showFooterMessage("msg_operacion_ok", 1, true);
        
        hidePanels();
        loadHabitaciones();
    }
    
    @FXML
    private void selectImageLinkClicked() {        
        // The dialog offers only jpg, png and bmp files; cancelling returns null and keeps the
        // current image.
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Images", "*.jpg", "*.png", "*.bmp");
        
        FileChooser openDialog = new FileChooser();
        openDialog.getExtensionFilters().add(extFilter);                        
        File selectedFile = openDialog.showOpenDialog(EslyHotel.mainAppStage);
        if (selectedFile == null) return;
        
        Util.loadImage(selectedFile, habitacionImage, 300);
    }
    
    @FXML
    private void activaFieldClicked() {
        // The status combo is enabled only while active is checked, since an inactive room is
        // saved with status 4 whatever the combo shows.
        statusList.setDisable(!activaField.isSelected());        
    }
    
    /**
     * Replaces the list's items with a fresh query and updates the count label.
     */
    private void loadHabitaciones() {
        ObservableList<Habitacion> items = FXCollections.observableArrayList();
        data.getHabitaciones(items);
        lista.setItems(items);
        Util.setCountLabel(countLabel, items.size());
    }
    
    private void hidePanels() {
        editBox.setVisible(false);
        detailsBox.setVisible(false);
        rightPanelLabel.setText(null);
    }
}
