/*
 * Maintains the list of services in the shared one-field layout. Selecting a service shows its
 * name and audit data, new and edit open a form with a single name field, and save or delete call
 * stored functions and then reload the list. nombreField's user data carries the service key from
 * the moment the form opens until save, with 0 meaning a new service.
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

public class ServiciosController extends AnchorPane {
    
    /**
     * rightPanelLabel names the current mode of the right-hand area; hidePanels blanks it.
     */
    @FXML Label countLabel, rightPanelLabel, nombreLabel, dateLabel;
    @FXML VBox detailsBox, editBox;
    
    @FXML TextField nombreField;
    
    @FXML ListView<TableItem> lista;
    
    public ServiciosController(){
        if (Util.loadFXML(this, "OneFieldView.fxml"))
            initializeUI();
    }
    
    private void initializeUI(){
        
        ListViewHelper<TableItem> lvwHelper = new ListViewHelper<>(lista);
        // Fills the details panel when a service is selected and hides the edit form.
        lvwHelper.setSelectionListener((final TableItem item) -> {
            
            rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
            
            nombreLabel.setText(item.nombre);
            
            Util.setTableItemAuthData(dateLabel, item);
            
            detailsBox.setVisible(true);
            editBox.setVisible(false);
        });
        
        loadTableItems();
    }
    
    private void loadTableItems(){
        
        ObservableList<TableItem> items = FXCollections.observableArrayList();
        
        // Reads the servicios table with codservicio as the key and nombreservicio as the
        // displayed name.
        data.getStandardTable("servicios", "codservicio", "nombreservicio", items);
        
        lista.setItems(items);
        
        // Reloaded after each save or delete, so the count follows the list.
        Util.setCountLabel(countLabel, items.size());
    }
    
    @FXML private void deleteButtonClicked(){
        
        Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
        // Runs deleteSelectedItem only once the user confirms.
        EslyHotel.wrapper.setConfirmOKClicked(new EslyHotel.ClickListener(){

            @Override
            public void Clicked() {
                deleteSelectedItem();
            }
        });
    }
    
    @FXML private void editButtonClicked(){
        rightPanelLabel.setText(Util.getLangString("lbl_modificando_servicio").toUpperCase());
        
        // Requires a selected service; item is used without a null check.
        TableItem item = lista.getSelectionModel().getSelectedItem();
        
        nombreField.setText(item.nombre);
        // Keeps the key so that save updates this service.
        nombreField.setUserData(item.codigo);

        detailsBox.setVisible(false);
        editBox.setVisible(true);
        
        nombreField.requestFocus();
    }

    @FXML private void newButtonClicked(){

        rightPanelLabel.setText(Util.getLangString("lbl_nuevo_servicio").toUpperCase());
        
        nombreField.clear();
        // 0 marks the form as a new service for sp_updateservicio.
        nombreField.setUserData(0);
        
        detailsBox.setVisible(false);
        editBox.setVisible(true);
        
        nombreField.requestFocus();
    }
    
    /**
     * A single stored function call, so no explicit transaction is opened here.
     */
    @FXML private void saveButtonClicked(){
        
        // An empty name stops the save and shakes the field instead.
        if (nombreField.getText().length() == 0){
            Util.shakeRequiredTextField(nombreField, true);
            return;
        }
        
        Transaction t = new Transaction("sp_updateservicio");
        // The cast relies on newButtonClicked or editButtonClicked having set the user data.
        t.addInteger("_codservicio", (Integer) nombreField.getUserData(), false);
        t.addVarchar("_nombreservicio", nombreField.getText());
        t.addVarchar("_login", data.currentUser);
        
        if (!data.executeFunction(t))
            Util.showFooterMessage(t.lastError, 3, false);
        else{

            Util.showFooterMessage("msg_operacion_ok", 1, true);
            // Closes the form before reloading, so no panel shows data from the old list.
            hidePanels();
            loadTableItems();
        }
    }
    
    private void deleteSelectedItem(){
        
        // Acts on whatever service is selected when the user confirms.
        TableItem item = lista.getSelectionModel().getSelectedItem();
        
        HotelException eh = new HotelException();

        if (data.deleteRowWithIntID("sp_deleteservicio", "codservicio", item.codigo, eh)){

            loadTableItems();
            hidePanels();
        }else
            Util.showFooterMessage(eh.errorDescription, 3, false);
    }
    
    private void hidePanels(){

        editBox.setVisible(false);
        detailsBox.setVisible(false);

        rightPanelLabel.setText(null);
    }
}
