/*
 * Shows and records client payments for one reservation, one stay, or all of a client's payments,
 * depending on which of setReservacion, setEstadia or setAllPagos was called. One of those setters
 * must be called after construction: it fixes the mode, the payment origin code and the client
 * that new payments are charged to, then fills the list. The add button is shown only when
 * loadCajaAbierta finds an open cash register operation for the current user, and that operation's
 * code goes into every insert. Without an open operation, the user can open a register from the
 * side panel instead. Inserts and deletes each run in their own database transaction and, on
 * success, reload the list and notify the optional update listener.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.InfoPagoBoxController;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.PagoListCell;
import com.cyvorix.hotel.db.Caja;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Pago;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.otros.CajaAperturaPanelController;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class PagosController extends AnchorPane {
    /**
     * List filters passed as-is to getClientePagos; each setter changes only its own filter, so
     * the others keep -1 unless an earlier setter changed them.
     */
    private int codCliente=-1;
    private int codEstadia=-1;
    private int codReservacion=-1;
    /**
     * Client that new payments are recorded against: looked up from the reservation or stay in
     * those modes, equal to codCliente in client mode.
     */
    private int codClienteUpdate=-1;

    private enum pagoEnum {CLIENTE,RESERVACION,ESTADIA}
    private pagoEnum modoController;

    /**
     * Open cash register operation of the current user, filled by loadCajaAbierta and sent as
     * _codoperacion with each insert; it stays 0 until an open operation is found.
     */
    private int codOperacion;
    private int origenPago;
    /**
     * Set when a payment row is selected and used by deleteButtonClicked; it keeps its default 0
     * until then.
     */
    private int codPagoClienteSelected;

    @FXML Label countLabel;
    @FXML NewPagoPanelController newPagoPanel;
    @FXML Label rightPanelLabel;
    @FXML VBox aperturaBox;
    @FXML CajaAperturaPanelController aperturaPanel;
    @FXML Label cajaLabel;
    @FXML Button openCajaButton;
    @FXML ComboBox<ListItem> cajasList;
    @FXML Button addNewButton;
    @FXML ListView<Pago> pagosList;
    @FXML VBox infoPagoBox;
    @FXML InfoPagoBoxController infoPagoDetailsBox;


    /**
     * Optional; called with 0 after each successful insert or delete.
     */
    private EslyHotel.UpdateCompleteListener updateListener=null;

    //region Initialize
    public PagosController() {
        // The UI wiring runs only after the FXML loaded, since it uses the injected fields.
        if(Util.loadFXML(this, "Pagos.fxml"))
            initializeUI();
    }

    public void setReservacion(int _codReservacion) {
        modoController=pagoEnum.RESERVACION;
        codReservacion=_codReservacion;
        //Origen del pago: 1=reservacion, 2=estadia, 3=cliente
        origenPago=1;
        // Payments added in this mode are charged to the client that owns the reservation.
        codClienteUpdate=data.getIntField(String.format("select codcliente from reservaciones where codreservacion=%d", _codReservacion));
        loadPagos();
    }

    public void setEstadia(int _codEstadia) {
        modoController=pagoEnum.ESTADIA;
        codEstadia=_codEstadia;
        origenPago=2;
        codClienteUpdate=data.getIntField(String.format("select codcliente from estadias where codestadia=%d", _codEstadia));
        loadPagos();
    }

    public void setAllPagos(int _codCliente) {
        modoController=pagoEnum.CLIENTE;
        origenPago=3;
        codCliente=_codCliente;
        codClienteUpdate=_codCliente;
        loadPagos();
    }

    private void initializeUI() {
        infoPagoDetailsBox.paneWidth=380.0;

        // Fired when the new payment panel submits; each field becomes a named parameter of
        // sp_insertclientepago, with the reservation or stay code sent only in its own mode and
        // null otherwise (both null in client mode).
        newPagoPanel.setPagoUpdateListener((_tipoPago,_monto,_codMoneda,_tasaCambio,_codBanco,_cheque,_codTarjeta,_obs, _referencia)-> {
            Transaction t=new Transaction("sp_insertclientepago");
            t.addInteger("_codCliente", codClienteUpdate, false);
            t.addInteger("_origenpago", origenPago, false);

            if(modoController==pagoEnum.RESERVACION)
                t.addInteger("_codreservacion", codReservacion, false);
            else
                t.addNullInteger("_codreservacion");

            if(modoController==pagoEnum.ESTADIA)
                t.addInteger("_codestadia", codEstadia, false);
            else
                t.addNullInteger("_codestadia");

            t.addInteger("_tipopago", _tipoPago, false);
            //El tipo de pago define si se envian banco, cheque o tarjeta
            switch (_tipoPago) {
                case 1:
                    t.addNullInteger("_codbanco");
                    t.addVarchar("_cheque", null);
                    t.addNullInteger("_codtarjeta");
                    break;
                case 2:
                    t.addInteger("_codbanco", _codBanco, false);
                    t.addVarchar("_cheque", null);
                    t.addNullInteger("_codtarjeta");
                    break;
                case 3:
                    t.addInteger("_codbanco", _codBanco, false);
                    t.addVarchar("_cheque", _cheque);
                    t.addNullInteger("_codtarjeta");
                    break;
                case 4:
                    t.addNullInteger("_codbanco");
                    t.addVarchar("_cheque", null);
                    t.addInteger("_codtarjeta", _codTarjeta, false);
                    break;
            }

            t.addNumeric("_monto", _monto);
            t.addInteger("_codmoneda", _codMoneda, false);
            t.addNumeric("_tasacambio", _tasaCambio);
            t.addVarchar("_obs", _obs);
            t.addVarchar("_referencia", _referencia);
            t.addVarchar("_login", data.currentUser);
            t.addInteger("_codoperacion", codOperacion, false);

            // On failure the transaction is rolled back and the form is left filled so the user
            // can retry; only after commit is the list reloaded, the form cleared and the listener
            // told.
            data.beginTransaction();
            if(!data.executeFunction(t)) {
                data.rollbackTransaction();
                Util.showFooterMessage(t.lastError, 3, false);
                return;
            }
            data.commitTransaction();
            loadPagos();
            newPagoPanel.clearFields();
            if(updateListener!=null)
                updateListener.updateComplete(0);
        });

        // After a register is opened, re-reading the open operation updates codOperacion, the
        // register label and the add button.
        aperturaPanel.setAperturaCompleteListener(_id-> {
            hidePanels();
            loadCajaAbierta();
        });

        pagosList.setCellFactory(listView -> new PagoListCell());
        ListViewHelper<Pago> lvwPagos=new ListViewHelper<>(pagosList);
        lvwPagos.setSelectionListener(_itemData-> loadInfoPago(_itemData));

        // Null arrives when loadCajas clears the selection; each real choice is loaded into the
        // opening panel.
        cajasList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue==null) return;
            aperturaPanel.loadCaja(newValue.codigo);
        });
        // Runs during construction, before any setter, so the register state is known before
        // payments are listed.
        loadCajaAbierta();
    }
    //endregion

    //region Display data
    private void loadInfoPago(Pago _pago) {
        // The right side shows one panel at a time, so all are hidden before the details box is
        // shown.
        hidePanels();
        codPagoClienteSelected=_pago.codPagoCliente;
        rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
        infoPagoDetailsBox.loadPago(_pago);
        infoPagoBox.setVisible(true);
    }

    private void loadCajaAbierta() {
        Caja.Operacion operacion=new Caja.Operacion();

        // Fills operacion and returns true when the current user has an open operation; in the
        // else branch codOperacion keeps whatever value it had before.
        if (data.getCajaOperacionAbiertaUsuario(data.currentUser, operacion)) {
            codOperacion=operacion.codOperacion;
            cajaLabel.setText(operacion.nombreCaja);
            openCajaButton.setVisible(false);

            //Muestra boton para agregar nuevo pago
            addNewButton.setVisible(true);

        } else {
            cajaLabel.setText("-");
            openCajaButton.setVisible(true);
            Util.showFooterMessage("msg_no_caja_abierta", 2, true, 2000);

            //Oculta boton para agregar nuevo pago
            addNewButton.setVisible(false);
        }
    }

    private void loadPagos() {
        ObservableList<Pago> pagos = FXCollections.observableArrayList();
        data.getClientePagos(codCliente, codReservacion, codEstadia, pagos);
        // The list is replaced with a fresh one on every load rather than updated in place.
        pagosList.setItems(pagos);
        Util.setCountLabel(countLabel, pagos.size());
    }
    //endregion

    //region Buttons clicked
    @FXML
    private void newButtonClicked() {
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("lbl_nuevo_pago").toUpperCase());
        newPagoPanel.setVisible(true);
    }

    @FXML
    private void openCajaClicked() {
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("lbl_apertura_caja").toUpperCase());
        aperturaBox.setVisible(true);
        loadCajas();
    }

    private void loadCajas() {
        cajasList.getSelectionModel().clearSelection();
        ObservableList<ListItem> cajas=FXCollections.observableArrayList();
        // Only registers marked closed are offered; selectFirst then fires the combo listener,
        // loading the first one into the opening panel, and does nothing when none are closed.
        data.getIntStringFieldList("select codcaja, nombrecaja from cajas where cerrada=true order by nombrecaja", cajas);
        cajasList.setItems(cajas);
        cajasList.getSelectionModel().selectFirst();
    }

    /**
     * Clears the header and hides all three right-side panels.
     */
    private void hidePanels() {
        rightPanelLabel.setText(null);
        newPagoPanel.setVisible(false);
        aperturaBox.setVisible(false);
        infoPagoBox.setVisible(false);
    }

    //endregion

    @FXML
    private void deleteButtonClicked() {
        // A payment already processed in a register income row cannot be deleted.
        if(data.doesRecordExist(String.format("select 1 from cajas_ingresos where codpagocliente=%d and procesado=true", codPagoClienteSelected))) {
            Util.showFooterMessage("msg_pago_procesado", 2, true);
            return;
        }

        Transaction t=new Transaction("sp_deleteclientepago");
        t.addInteger("_codpagocliente", codPagoClienteSelected, false);

        data.beginTransaction();
        if(!data.executeFunction(t)) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        data.commitTransaction();

        // The deleted payment's details are hidden, since its panel would otherwise still show it.
        hidePanels();
        loadPagos();
        if(updateListener!=null)
            updateListener.updateComplete(0);
    }

    public void setUpdateCompleteListener(EslyHotel.UpdateCompleteListener _listener) {
        updateListener=_listener;
    }

}
