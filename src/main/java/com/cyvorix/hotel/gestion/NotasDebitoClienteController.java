/*
 * Lets the user browse customers, list one customer's debit notes per month, and record or remove
 * debit notes. A customer selection shows the calendar and loads that customer's details and notes
 * for the picker's current month. A later month change re-queries the notes for the customer still
 * selected. Every method that opens a right-panel box first calls hidePanels, so one box is
 * visible at a time. Insert and delete each call a stored function within a transaction and then
 * refresh the note list.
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

public class NotasDebitoClienteController extends AnchorPane{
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

    /**
     * The UI is wired only after the FXML load reports success, because initializeUI uses the
     * injected controls.
     */
    public NotasDebitoClienteController() {
        if (Util.loadFXML(this,"NotasDebitoCliente.fxml"))
            initializeUI();
    }

    private void initializeUI(){
        infoClienteBox.paneWidth=315.0;

        // A month change with no customer selected returns early, so no notes query runs for a
        // missing customer.
        monthPicker.setDateSelectionListener(_date -> {
            Cliente c=clientesList.getSelectionModel().getSelectedItem();
            if (c==null){ return; }

            loadClienteNotasDebito(c.codCliente,_date);
        });
        monthPicker.loadToday();

        ListViewHelper<Cliente> lvw=new ListViewHelper<>(clientesList);
        // On a customer pick the calendar is revealed, the debit notes for the picker's current
        // month are loaded, and the right panel switches to the customer details.
        lvw.setSelectionListener(_itemData -> {
            calendarBox.setVisible(true);
            hidePanels();
            loadClienteNotasDebito(_itemData.codCliente,monthPicker.getCurrentMonth());
            loadInfoCliente(_itemData);
        });
        loadClientes();

        // Rows use NotaListCell, and picking a row opens that note's details.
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
     * Adds the amount every time, adds comments and reference only when they are non-empty, and
     * ends with a label showing the registration date and login.
     */
    private void loadInfoNota(Nota _n){
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
        notaDetailsBox.setVisible(true);

        // The box is emptied first so rows from the previously shown note do not remain.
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
     * Each call builds a new list and sets it as the items, replacing whatever customer or month
     * was listed before.
     */
    private void loadClienteNotasDebito(int _codCliente, Date _date){
        ObservableList<Nota> notas=FXCollections.observableArrayList();
        data.getClienteNotasDebito(_codCliente,_date,notas);
        notasList.setItems(notas);
    }

    private void loadClientes(){
        ObservableList<Cliente> clientes= FXCollections.observableArrayList();
        data.getClientes(clientes);
        clientesList.setItems(clientes);
    }

    /**
     * Resets the title and hides all three boxes, so the caller then shows just one.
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
     * Blanks the form before showing it, so values typed for a previous note do not carry over,
     * then focuses the amount field.
     */
    @FXML private void newButtonClicked(){
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("lbl_nueva_nota_debito").toUpperCase());
        clearForm();
        newNotaBox.setVisible(true);
        montoField.requestFocus();
    }

    @FXML private void saveButtonClicked(){
        BigDecimal monto=montoField.getBigDecimal();
        // A zero amount, whatever its scale (0 or 0.00), shakes the field and stops the save. Any
        // nonzero amount, negative included, is accepted.
        if (monto.compareTo(BigDecimal.ZERO)==0){
            Util.shakeRequiredTextField(montoField,true);
            return;
        }

        // The debit note is recorded against the customer selected in clientesList.
        Cliente c=clientesList.getSelectionModel().getSelectedItem();
        Transaction t=new Transaction("sp_insertnotadebito_cliente");
        t.addInteger("_codcliente",c.codCliente,false);
        t.addNumeric("_monto",monto);
        t.addVarchar("_obs",obsField.getText());
        t.addVarchar("_referencia",referenciaField.getText());
        t.addVarchar("_login",data.currentUser);

        // A failed call rolls back and shows the Transaction's error text in the footer, leaving
        // the form visible.
        data.beginTransaction();
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError,3,false);
            return;
        }
        data.commitTransaction();
        Util.showFooterMessage("msg_operacion_ok", 1, true);
        // A successful commit closes the form and refreshes the list for the same customer and
        // month.
        hidePanels();
        loadClienteNotasDebito(c.codCliente, monthPicker.getCurrentMonth());
    }

    /**
     * Removes the selected note by its code, with the same transaction sequence as saving.
     */
    @FXML private void deleteButtonClicked(){
        Nota n=notasList.getSelectionModel().getSelectedItem();
        Transaction t=new Transaction("sp_deletenotadebito_cliente");
        t.addInteger("_codnotadebito",n.codNota,false);

        data.beginTransaction();
        if (!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError,3,false);
            return;
        }
        data.commitTransaction();
        Util.showFooterMessage("msg_operacion_ok", 1, true);
        hidePanels();
        // The refresh uses the customer still selected and the picker's current month.
        Cliente c=clientesList.getSelectionModel().getSelectedItem();
        loadClienteNotasDebito(c.codCliente, monthPicker.getCurrentMonth());
    }
}
