/*
 * Lets the user browse customers, see one customer's credit notes for a chosen month, and add or
 * delete credit notes. Picking a customer shows the month calendar, loads that customer's notes
 * for the picker's current month and shows the customer details. Changing the month reloads the
 * notes for whichever customer is still selected. The right-hand panel shows one box at a time,
 * because every method that opens a box first calls hidePanels. Save and delete each run a stored
 * function inside a database transaction, then reload the note list for the selected customer and
 * the current month.
 */
package com.cyvorix.hotel.gestion;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.InfoClienteBoxController;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.MonthPickerController;
import com.cyvorix.hotel.controls.NotaListCell;
import com.cyvorix.hotel.controls.NumericTextField;
import com.cyvorix.hotel.db.Cliente;
import com.cyvorix.hotel.db.Nota;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import java.math.BigDecimal;
import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class NotasCreditoClienteController extends AnchorPane {
    @FXML ListView<Cliente> clientesList;
    @FXML MonthPickerController monthPicker;

    @FXML VBox newNotaBox;
    @FXML Label rightPanelLabel;
    @FXML NumericTextField montoField;
    @FXML TextField obsField;
    @FXML TextField referenciaField;

    @FXML AnchorPane calendarBox;
    @FXML ListView<Nota> notasList;
    @FXML VBox notaDetailsBox;
    @FXML VBox infoNotaBox;

    @FXML InfoClienteBoxController infoClienteBox;

    public NotasCreditoClienteController() {
        if (Util.loadFXML(this,"NotasCreditoCliente.fxml"))
            initializeUI();
    }

    private void initializeUI(){
        infoClienteBox.paneWidth=315.0;

        // The month listener does nothing while no customer is selected, so the month can change
        // before a customer is chosen without querying notes.
        monthPicker.setDateSelectionListener(_date -> {
            Cliente c=clientesList.getSelectionModel().getSelectedItem();
            if (c==null){ return; }

            loadClienteNotasCredito(c.codCliente,_date);
        });
        monthPicker.loadToday();

        ListViewHelper<Cliente> lvwClientes=new ListViewHelper<>(clientesList);
        // Selecting a customer reveals the calendar, loads its notes for the month shown in the
        // picker, and replaces the right panel with the customer details.
        lvwClientes.setSelectionListener(_itemData -> {
            calendarBox.setVisible(true);
            loadClienteNotasCredito(_itemData.codCliente,monthPicker.getCurrentMonth());
            loadInfoCliente(_itemData);
        });
        loadClientes();

        // NotaListCell draws each note row, and selecting a row shows that note's details in the
        // right panel.
        notasList.setCellFactory(lv -> new NotaListCell());
        ListViewHelper<Nota> lvwNota=new ListViewHelper<>(notasList);
        lvwNota.setSelectionListener(_itemData -> loadInfoNota(_itemData));
    }

    private void loadInfoCliente(Cliente _c){
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
        infoClienteBox.loadCliente(_c);
        infoClienteBox.setVisible(true);
    }

    /**
     * Builds infoNotaBox with the amount first, then comments and reference only when they are
     * non-empty, and a label with the registration date and login last.
     */
    private void loadInfoNota(Nota _n){
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
        notaDetailsBox.setVisible(true);

        // Clearing first keeps the rows of a previously selected note from piling up under the new
        // one.
        infoNotaBox.getChildren().clear();
        Util.addProperty(Util.getLangString("lbl_monto"), Util.getSTNumberFormat(_n.monto),infoNotaBox);
        if (_n.obs.length()>0)
            Util.addProperty(Util.getLangString("lbl_comentarios"), _n.obs,infoNotaBox);
        if (_n.referencia.length()>0)
            Util.addProperty(Util.getLangString("lbl_referencia"), _n.referencia,infoNotaBox);
        Label lbl=new Label();
        lbl.setId("dateLabel");
        Util.setLabelRegData(lbl,_n.fechaRegistro,_n.loginRegistro);
        infoNotaBox.getChildren().add(lbl);
    }

    /**
     * Each call fills a fresh list and swaps it in, so the notes of the previous customer or month
     * are replaced rather than appended.
     */
    private void loadClienteNotasCredito(int _codCliente, Date _date){
        ObservableList<Nota> notas=FXCollections.observableArrayList();
        data.getClienteNotasCredito(_codCliente,_date,notas);
        notasList.setItems(notas);
    }

    private void loadClientes(){
        ObservableList<Cliente> clientes= FXCollections.observableArrayList();
        data.getClientes(clientes);
        clientesList.setItems(clientes);
    }

    /**
     * Clears the title and hides all three right-panel boxes, so callers set their own title and
     * show exactly one box.
     */
    private void hidePanels(){
        rightPanelLabel.setText(null);
        newNotaBox.setVisible(false);
        notaDetailsBox.setVisible(false);
        infoClienteBox.setVisible(false);
    }

    private void clearForm(){
        montoField.clear();
        obsField.clear();
        referenciaField.clear();
    }

    /**
     * Opens the entry form empty, because clearForm removes values left from an earlier note
     * before the amount field takes focus.
     */
    @FXML private void newButtonClicked(){
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("lbl_nueva_nota_credito").toUpperCase());
        clearForm();
        newNotaBox.setVisible(true);
        montoField.requestFocus();
    }

    @FXML private void saveButtonClicked(){
        BigDecimal monto=montoField.getBigDecimal();
        // compareTo ignores scale, so both 0 and 0.00 count as a missing amount and shake the
        // field instead of saving. Any nonzero value, negative included, goes on to be saved.
        if (monto.compareTo(BigDecimal.ZERO)==0){
            Util.shakeRequiredTextField(montoField,true);
            return;
        }

        // The new note is tied to the customer currently selected in clientesList.
        Cliente c=clientesList.getSelectionModel().getSelectedItem();
        Transaction t=new Transaction("sp_insertnotacredito_cliente");
        t.addInteger("_codcliente",c.codCliente,false);
        t.addNumeric("_monto",monto);
        t.addVarchar("_obs",obsField.getText());
        t.addVarchar("_referencia",referenciaField.getText());
        t.addVarchar("_login",data.currentUser);

        // If the function fails, the transaction is rolled back and the Transaction's error text
        // is shown in the footer, and the form stays open.
        data.beginTransaction();
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError,3,false);
            return;
        }
        data.commitTransaction();
        Util.showFooterMessage("msg_operacion_ok", 1, true);
        // After the commit the form is hidden and the list is reloaded, so the list reflects the
        // insert.
        hidePanels();
        loadClienteNotasCredito(c.codCliente, monthPicker.getCurrentMonth());
    }

    /**
     * Deletes the note selected in notasList by its code, using the same begin, execute, then
     * rollback-or-commit sequence as saving.
     */
    @FXML private void deleteButtonClicked(){
        Nota n=notasList.getSelectionModel().getSelectedItem();
        Transaction t=new Transaction("sp_deletenotacredito_cliente");
        t.addInteger("_codnotacredito",n.codNota,false);

        data.beginTransaction();
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError,3,false);
            return;
        }
        data.commitTransaction();
        Util.showFooterMessage("msg_operacion_ok", 1, true);
        hidePanels();
        // Reloads the notes for the customer still selected and the current month, so the deleted
        // note drops out of the list.
        Cliente c=clientesList.getSelectionModel().getSelectedItem();
        loadClienteNotasCredito(c.codCliente, monthPicker.getCurrentMonth());
    }
}
