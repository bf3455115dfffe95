/*
 * Payment entry panel. The chosen payment type enables only the inputs that type needs: bank for
 * type 2, bank and check number for type 3, card for type 4. Save validates those inputs together
 * with currency and amount, looks up the exchange rate, and passes every value to the
 * PagoUpdateListener. The panel does not store the payment itself, and with no listener set a
 * valid save has no further effect.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.NumericTextField;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.data;

import java.math.BigDecimal;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class NewPagoPanelController extends VBox {
    @FXML ListView<ListItem> tiposList;
    @FXML ComboBox<ListItem> bancosList;
    @FXML ComboBox<ListItem> tarjetasList;
    @FXML ComboBox<ListItem> monedasList;
    @FXML TextField chequeField;
    @FXML NumericTextField montoField;
    @FXML TextField obsField;
    @FXML TextField referenciaField;
    @FXML Label bancosLabel;
    @FXML Label chequeLabel;
    @FXML Label tarjetasLabel;
    
    private PagoUpdateListener updateListener;
    
    public NewPagoPanelController() {
        if (Util.loadFXML(this, "NewPagoPanel.fxml")) {
            initializeUI();
        }
    }
    
    private void initializeUI() {
        tiposList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) { return; }
            
            // All optional inputs are disabled first and then re-enabled by type. Type 1, or any
            // other code, leaves all three disabled.
            bancosLabel.setDisable(true);
            chequeLabel.setDisable(true);
            tarjetasLabel.setDisable(true);
            
            bancosList.setDisable(true);
            chequeField.setDisable(true);
            tarjetasList.setDisable(true);
            
            if (newValue.codigo == 2) { // Bancos.
                bancosLabel.setDisable(false);
                bancosList.setDisable(false);
            } else if (newValue.codigo == 3) { // Cheques.
                bancosLabel.setDisable(false);
                bancosList.setDisable(false);
                chequeLabel.setDisable(false);
                chequeField.setDisable(false);
            } else if (newValue.codigo == 4) { // Tarjetas.
                tarjetasLabel.setDisable(false);
                tarjetasList.setDisable(false);
            }
        });
        
        // Types load last, after the listener is attached, so selectFirst fires it and the enabled
        // state for type 1 is applied at startup.
        loadBancos();
        loadTarjetas();
        loadMonedas();
        loadTipos();
    }
    
    @FXML
    private void saveButtonClicked() {
        ListItem tipoPago = tiposList.getSelectionModel().getSelectedItem();
        ListItem banco = bancosList.getSelectionModel().getSelectedItem();
        ListItem tarjeta = tarjetasList.getSelectionModel().getSelectedItem();
        ListItem moneda = monedasList.getSelectionModel().getSelectedItem();
        
        // Each type checks only its own inputs, and the first missing one is shaken before save
        // returns. Type 1 needs neither bank, check nor card.
        if (tipoPago.codigo == 2) {
            if (banco == null) {
                Util.shakeRequiredComboBox(bancosList, true);
                return;
            }
        } else if (tipoPago.codigo == 3) {
            if (banco == null) {
                Util.shakeRequiredComboBox(bancosList, true);
                return;
            }
            if (chequeField.getText().length() == 0) {
                Util.shakeRequiredTextField(chequeField, true);
                return;
            }
        } else if (tipoPago.codigo == 4) {
            if (tarjeta == null) {
                Util.shakeRequiredComboBox(tarjetasList, true);
                return;
            }
        }
        
        BigDecimal monto = montoField.getBigDecimal();
        if (moneda == null) {
            Util.shakeRequiredComboBox(monedasList, true);
            return;
        }
        // Only an amount whose signum is 0, such as 0.00, is rejected here; a null value passes
        // this check.
        if (monto != null && monto.signum() == 0) {
            Util.shakeRequiredTextField(montoField, true);
            return;
        }
        
        // Both combos preselect their first entry, so a bank or card code is passed whenever its
        // list is non-empty, whatever the type. The value is 0 only when nothing is selected.
        int codBanco = (banco == null) ? 0 : banco.codigo;
        int codTarjeta = (tarjeta == null) ? 0 : tarjeta.codigo;
        // The exchange rate is read from the monedas row of the chosen currency at save time.
        BigDecimal tasaCambio = data.getBigDecimalField(String.format("select tasacambio from monedas where codmoneda=%d", moneda.codigo));
        
        if (updateListener != null) {
            // The amount is read from the field again here rather than taken from the monto
            // variable.
            updateListener.pagoUpdated(tipoPago.codigo, montoField.getBigDecimal(), moneda.codigo, tasaCambio, 
                    codBanco, chequeField.getText(), codTarjeta, obsField.getText(), referenciaField.getText());
        }
    }
    
    /**
     * Clears only the text inputs; the type, bank, card and currency selections stay for the next
     * payment, and focus returns to the amount.
     */
    public void clearFields() {
        chequeField.clear();
        montoField.clear();
        obsField.clear();
        referenciaField.clear();
        montoField.requestFocus();
    }
    
    /**
     * Codes 1 to 4 are fixed here and match the branches in the type listener and in
     * saveButtonClicked.
     */
    private void loadTipos() {
        ObservableList<ListItem> tipos = FXCollections.observableArrayList();
        
        tipos.add(new ListItem(1, Util.getNombreTipoPago(1)));
        tipos.add(new ListItem(2, Util.getNombreTipoPago(2)));
        tipos.add(new ListItem(3, Util.getNombreTipoPago(3)));
        tipos.add(new ListItem(4, Util.getNombreTipoPago(4)));
        
        tiposList.setItems(tipos);
        tiposList.getSelectionModel().selectFirst();
    }
    
    private void loadBancos() {
        ObservableList<ListItem> bancos = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codbanco, nombrebanco from bancos order by nombrebanco", bancos);
        bancosList.setItems(bancos);
        bancosList.getSelectionModel().selectFirst();
    }
    
    private void loadTarjetas() {
        ObservableList<ListItem> tarjetas = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codtarjeta, nombretarjeta from tarjetas order by nombretarjeta", tarjetas);
        tarjetasList.setItems(tarjetas);
        tarjetasList.getSelectionModel().selectFirst();
    }
    
    private void loadMonedas() {
        ObservableList<ListItem> monedas = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codmoneda, nombremoneda from monedas order by nombremoneda", monedas);
        monedasList.setItems(monedas);
        
        int localCodMoneda = data.getIntField("select codmoneda from monedas where monedalocal=true");
        // The local currency becomes the default. The lookup item carries only the code, so
        // ListItem.equals decides which entry matches.
        monedasList.getSelectionModel().select(new ListItem(localCodMoneda, ""));
    }
    
    public void setPagoUpdateListener(PagoUpdateListener _listener) {
        updateListener = _listener;
    }
    
    /**
     * Receives a payment that passed validation; the bank and card codes are 0 when none is
     * selected.
     */
    public interface PagoUpdateListener {
        public void pagoUpdated(int _codTipoPago, BigDecimal _monto, int _codMoneda, BigDecimal _tasaCambio, 
                int _codBanco, String _nroCheque, int _codTarjeta, String _obs, String _nroReferencia);
    }
}
