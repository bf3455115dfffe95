/*
 * A JavaFX form for entering or editing a guest record, built from its FXML in the constructor.
 * The document-type list gets three fixed entries and the country box gets the names from the
 * paises table. A search by document fills the fields from the stored guest. Saving checks the
 * required fields, finds or registers the country code, calls sp_updatehuesped, tells the
 * registered listener the document, and clears the form. The country list is reloaded after each
 * save so that a newly registered country appears.
 */
package com.cyvorix.hotel.otros;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Huesped;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;

public class UpdateHuespedController extends ScrollPane {
    @FXML
    ListView<ListItem> tiposDocList;

    @FXML
    TextField documentoField;
    @FXML
    TextField nombresField;
    @FXML
    TextField apellidosField;
    @FXML
    TextField telefonoField;
    @FXML
    TextField emailField;
    @FXML
    ComboBox<String> paisesList;
    @FXML
    TextField ciudadField;
    @FXML
    TextField direccionField;
    @FXML
    TextField modeloField;
    @FXML
    TextField matriculaField;
    @FXML
    DatePicker fechaNacField;

    /**
     * Stays null until setHuespedUpdatedListener is called, and saving then skips the
     * notification.
     */
    private HuespedUpdatedListener updateListener = null;
    public interface HuespedUpdatedListener {
        void HuespedUpdated(String documento);
    }

    public UpdateHuespedController() {
        // The lists are filled only when the FXML load reports success, because they are the @FXML
        // fields that this load injects.
        if (Util.loadFXML(this, "UpdateHuesped.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        loadTiposDoc();
        loadPaises();
    }

    /**
     * The document-type and country selections are left as they are, so the next entry keeps them.
     */
    public void clearFields() {
        documentoField.clear();
        nombresField.clear();
        apellidosField.clear();
        telefonoField.clear();
        emailField.clear();
        ciudadField.clear();
        direccionField.clear();
        fechaNacField.setValue(null);
        modeloField.clear();
        matriculaField.clear();
    }

    private void loadTiposDoc() {
        ObservableList<ListItem> tipos= FXCollections.observableArrayList();

        // These codes are what gets sent as _tipodoc. loadHuesped selects an entry by building a
        // ListItem that holds only the code, so stored codes must match these.
        tipos.add(new ListItem(1, Util.getLangString("lbl_tipo_doc_cedula_id")));
        tipos.add(new ListItem(2, Util.getLangString("lbl_tipo_doc_pasaporte")));
        tipos.add(new ListItem(3, Util.getLangString("lbl_tipo_doc_otro")));

        tiposDocList.setItems(tipos);
        // Selecting the first entry ensures saveButtonClicked finds a selected item whose code it
        // can read.
        tiposDocList.getSelectionModel().selectFirst();
    }

    private void loadPaises() {
        ObservableList<String> paises = FXCollections.observableArrayList();
        data.getStringFieldList("select nombrepais from paises order by nombrepais", paises);
        paisesList.setItems(paises);
    }

    @FXML
    private void saveButtonClicked() {
        // The document and first names are required. Only the first empty one is flagged, and
        // nothing is written to the database.
        if (documentoField.getText().length() == 0) {
            Util.shakeRequiredTextField(documentoField, true);
            return;
        }

        else if (nombresField.getText().length() == 0) {
            Util.shakeRequiredTextField(nombresField, true);
            return;
        }

        // Stays 0 when no country is picked, and 0 is sent as _codPais. loadHuesped reads 0 as "no
        // country".
        int codPais = 0;
        // The same Transaction is prepared again for each database call below, and the later calls
        // read its lastError and returnedValue.
        Transaction t = new Transaction("");

        String pais = paisesList.getSelectionModel().getSelectedItem();
        if (pais != null) {
            // ilike matches the name without regard to case, so a typed "peru" finds a stored
            // "Peru". A result of -1 from getIntField is treated as no match.
            t.prepareFunction("select codpais from paises where nombrepais ilike ?");
            t.addVarchar("_nombrepais", pais);
            codPais = data.getIntField(t);
            // Unknown country: register it first
            if (codPais == -1) {
                // Registers the typed name as a new country with code 0 passed in. The code it
                // returns in returnedValue is then used for the guest. If this call fails, the
                // error is shown and the guest is not saved.
                t.prepareFunction("sp_updatepais");
                t.addInteger("_codpais", 0, true);
                t.addVarchar("_nombrepais", pais);
                t.addVarchar("_login", data.currentUser);

                if (!data.executeFunction(t)) {
                    Util.showFooterMessage(t.lastError, 3, false);
                    return;
                }

                codPais = t.returnedValue;
            }
        }

        ListItem tipo = tiposDocList.getSelectionModel().getSelectedItem();
        LocalDate fn = fechaNacField.getValue();

        Date fechaNacimiento = null;
        if (fn != null) {
            // The picked day becomes midnight in the system time zone. loadHuesped converts back
            // with the same zone, so a date of 1990-05-12 reads back as 1990-05-12.
            Instant instant = Instant.from(fn.atStartOfDay(ZoneId.systemDefault()));
            fechaNacimiento = Date.from(instant);
        }

        t.prepareFunction("sp_updatehuesped");
        // Depends on a document type being selected, which loadTiposDoc sets up.
        t.addInteger("_tipodoc", tipo.codigo, false);
        t.addVarchar("_documento", documentoField.getText());
        t.addVarchar("_nombres", nombresField.getText());
        t.addVarchar("_apellidos", apellidosField.getText());
        t.addVarchar("_telefono", telefonoField.getText());
        t.addVarchar("_email", emailField.getText());
        t.addInteger("_codPais", codPais, false);
        t.addVarchar("_ciudad", ciudadField.getText());
        t.addVarchar("_direccion", direccionField.getText());
        t.addTimestamp("_fechanacimiento", fechaNacimiento);
        t.addVarchar("_vehiculo", modeloField.getText());
        t.addVarchar("_matricula", matriculaField.getText());

        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }

        // Reloaded so that a country registered during this save shows up in the box.
        loadPaises();
        if (updateListener != null) {
            // The document is read before clearFields empties the field, so the listener receives
            // the saved value.
            updateListener.HuespedUpdated(documentoField.getText());
        }

        clearFields();
        documentoField.requestFocus();
    }

    @FXML
    private void searchButtonClicked() {
        if (documentoField.getText().length() == 0) {
            return;
        }

        // Cleared first because loadHuesped only selects a country when the guest has one. Without
        // this, the previous guest's country would stay shown.
        paisesList.getSelectionModel().clearSelection();
        loadHuesped(documentoField.getText());
    }

    public void loadHuesped(String _documento) {
        Huesped h = new Huesped();
        // When no guest matches, the form is left exactly as it was.
        if (data.getHuesped(_documento, h)) {
            tiposDocList.getSelectionModel().select(new ListItem(h.tipoDoc, ""));
            documentoField.setText(_documento);
            nombresField.setText(h.nombres);
            apellidosField.setText(h.apellidos);
            telefonoField.setText(h.telefono);
            emailField.setText(h.email);

            // A code of 0 means no country is stored. If the code has no name, the box stays
            // cleared.
            if (h.codPais != 0) {
                String nombrePais = data.getStringField(

                        String.format("select nombrepais from paises where codpais=%d", h.codPais)
                );

                if (nombrePais != null) {
                    paisesList.getSelectionModel().select(nombrePais);
                }
            }

            ciudadField.setText(h.ciudad);
            direccionField.setText(h.direccion);
            modeloField.setText(h.vehiculo);
            matriculaField.setText(h.matricula);

            if (h.fechaNacimiento != null) {
                Instant instant = h.fechaNacimiento.toInstant();
                LocalDate localDate = instant.atZone(ZoneId.systemDefault()).toLocalDate();
                fechaNacField.setValue(localDate);
            } else {
                // no date of the guest looked up before stays behind
                fechaNacField.setValue(null);
            }

            // Focus moves to the names field for editing, since the document is already filled in.
            nombresField.requestFocus();
        }
    }

    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    public void setHuespedUpdatedListener(HuespedUpdatedListener _listener) {
        updateListener = _listener;
    }
}
