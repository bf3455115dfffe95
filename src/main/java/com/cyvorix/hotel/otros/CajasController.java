/*
 * Lists the cash registers and, for the selected one, shows its details and enables the actions
 * that fit its open or closed state. Opening and closing run in panels embedded on the right; when
 * either reports completion the panels hide and the list reloads so the new state shows. Income,
 * expense and history views open as sub-controllers built from the codes the info box holds for
 * the selected register, titled with its name. Every switch of right-side content goes through
 * hidePanels first so only one panel shows at a time.
 */
package com.cyvorix.hotel.otros;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.CajaListCell;
import com.cyvorix.hotel.controls.InfoCajaBoxController;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.Caja;
import com.cyvorix.hotel.db.data;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class CajasController extends AnchorPane {
    @FXML
    ListView<Caja>           cajasList;
    @FXML
    VBox                     detailsBox;
    @FXML
    InfoCajaBoxController    infoCajaBox;
    @FXML
    Button                   aperturaButton;
    @FXML
    Button                   cierreButton;
    @FXML
    Button                   ingresosButton;
    @FXML
    Button                   egresosButton;
    @FXML
    CajaAperturaPanelController     aperturaPanel;
    @FXML
    CajaCierrePanelController       cierrePanel;
    @FXML
    Label                    rightPanelLabel;


    public CajasController() {
        // Load FXML
        if (Util.loadFXML(this, "Cajas.fxml")) {
            initializeUI();
        }
    }
    private void initializeUI() {
        // Init Info Caja Box
        infoCajaBox.paneWidth = 395.0;

        // Setup cell factory
        cajasList.setCellFactory(view -> new CajaListCell());
        ListViewHelper<Caja> lvwCajas = new ListViewHelper<>(cajasList);
        // Each selection refreshes the info box and sets the buttons from the closed flag: with
        // cerrada true, of these four buttons only opening is enabled; with cerrada false,
        // closing, income and expense are enabled and opening is not.
        lvwCajas.setSelectionListener(_itemData -> {
            hidePanels();
            rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
            infoCajaBox.loadInfoCaja(_itemData);
            detailsBox.setVisible(true);
            // Buttons
            aperturaButton.setDisable(!_itemData.cerrada);
            cierreButton.setDisable(_itemData.cerrada);
            ingresosButton.setDisable(_itemData.cerrada);
            egresosButton.setDisable(_itemData.cerrada);
        });
        // The buttons read the selected caja: a selection cleared from the keyboard (Ctrl+Space)
        // hides them with the details.
        cajasList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) hidePanels();
        });
        // Apertura listener
        aperturaPanel.setAperturaCompleteListener(_id -> {
            hidePanels();
            loadCajas();
        });
        // Cierre Listener
        cierrePanel.setCierreCompleteListener(_id -> {
            hidePanels();
            loadCajas();
        });
        // Load Cajas
        loadCajas();
    }

    /**
     * Replacing the items clears the selection, which hides the details and their buttons.
     */
    private void loadCajas() {
        ObservableList<Caja> cajas = FXCollections.observableArrayList();
        data.getCajas(cajas);
        cajasList.setItems(cajas);
    }
    private void hidePanels() {
        rightPanelLabel.setText(null);
        detailsBox.setVisible(false);
        aperturaPanel.setVisible(false);
        cierrePanel.setVisible(false);
    }
    @FXML
    private void aperturaButtonClicked() {
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("lbl_apertura_caja").toUpperCase());
        // The register code comes from the info box, which the selection listener loaded for the
        // current row.
        aperturaPanel.loadCaja(infoCajaBox.codCaja);
        aperturaPanel.setVisible(true);
    }
    @FXML
    private void cierreButtonClicked() {
        hidePanels();
        rightPanelLabel.setText(Util.getLangString("lbl_cierre_caja").toUpperCase());
        cierrePanel.loadCaja(infoCajaBox.codCaja);
        cierrePanel.setVisible(true);
    }

    @FXML
    private void ingresosButtonClicked() {
        // Register and operation codes come from the info box, while the title uses the name of
        // the row selected in the list.
        CajaIngresosController ingresos = new CajaIngresosController(infoCajaBox.codCaja, infoCajaBox.codOperacion);
        Caja c = cajasList.getSelectionModel().getSelectedItem();
        EslyHotel.wrapper.loadSubController(ingresos, new ControlUserData(600, c.nombreCaja, 602, Util.getLangString("lbl_ingresos"), 1));
    }
    @FXML
    private void egresosButtonClicked() {
        CajaEgresosController egresos = new CajaEgresosController(infoCajaBox.codCaja, infoCajaBox.codOperacion);
        Caja c = cajasList.getSelectionModel().getSelectedItem();
        EslyHotel.wrapper.loadSubController(egresos, new ControlUserData(600, c.nombreCaja, 602, Util.getLangString("lbl_egresos"), 1));
    }
    @FXML
    private void historialButtonClicked() {
        CajaHistorialController historial = new CajaHistorialController(infoCajaBox.codCaja);
        Caja c = cajasList.getSelectionModel().getSelectedItem();
        EslyHotel.wrapper.loadSubController(historial, new ControlUserData(600, c.nombreCaja, 602, Util.getLangString("lbl_historial"), 1));
    }
}
