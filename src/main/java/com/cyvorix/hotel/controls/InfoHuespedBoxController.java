/*
 * Shows a guest as a property grid whose optional rows appear only when their field has content.
 * Text fields are skipped when empty, the country code when zero, and the birth date when null.
 * The document of the last guest shown is kept, so refreshCurrentHuesped can reload that guest
 * from data. Loading by document looks the guest up first and redraws only on success.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Huesped;
import com.cyvorix.hotel.db.data;

import javafx.fxml.FXML;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class InfoHuespedBoxController extends GridPane {

    @FXML
    private ColumnConstraints propertyColumn;
    @FXML
    private ColumnConstraints valueColumn;
    /**
     * Document of the guest last loaded; null until loadHuesped(Huesped) runs.
     */
    private String documento;
    /**
     * Unlike the other grids the property width is a field; the value column gets paneWidth -
     * (propertyWidth + 2), for example 300 - 122 = 178.
     */
    public double propertyWidth = 120;
    public double paneWidth = 300;

    public InfoHuespedBoxController() {
        Util.loadFXML(this, "InfoGridBox.fxml");
    }

    public void loadHuesped(Huesped _h) {
        this.getChildren().clear();
        this.getRowConstraints().clear();
        propertyColumn.setPrefWidth(propertyWidth);
        valueColumn.setPrefWidth(paneWidth - (propertyWidth + 2));
        Util.addGridProperty(Util.getLangString("lbl_tipo_doc"), _h.getNombreTipoDoc(), this);
        documento = _h.documento;
        Util.addGridProperty(Util.getLangString("lbl_documento"), _h.documento, this);
        Util.addGridProperty(Util.getLangString("lbl_nombres"), _h.nombres, this);
        Util.addGridProperty(Util.getLangString("lbl_apellidos"), _h.apellidos, this);
        // Optional text fields are tested by length, so they must be non-null here; empty ones get
        // no row.
        if (_h.telefono.length() > 0) {
            Util.addGridProperty(Util.getLangString("lbl_telefono"), _h.telefono, this);
        }
        if (_h.email.length() > 0) {
            Util.addGridProperty(Util.getLangString("lbl_email"), _h.email, this);
        }
        if (_h.codPais != 0) {
            // The country name is fetched by code only for a non-zero country code.
            Util.addGridProperty(Util.getLangString("lbl_pais"),
                    data.getStringField(String.format("select nombrepais from paises where codpais=%d", _h.codPais)), this);
        }
        if (_h.ciudad.length() > 0) {
            Util.addGridProperty(Util.getLangString("lbl_ciudad"), _h.ciudad, this);
        }
        if (_h.direccion.length() > 0) {
            Util.addGridProperty(Util.getLangString("lbl_direccion"), _h.direccion, this);
        }
        if (_h.fechaNacimiento != null) {
            Util.addGridProperty(Util.getLangString("lbl_fecha_nacimiento"),
                    Util.getSTShortDate(_h.fechaNacimiento), this);
        }
        if (_h.vehiculo.length() > 0) {
            Util.addGridProperty(Util.getLangString("lbl_modelo"), _h.vehiculo, this);
        }
        if (_h.matricula.length() > 0) {
            Util.addGridProperty(Util.getLangString("lbl_matricula"), _h.matricula, this);
        }
    }

    /**
     * A failed lookup leaves the grid and the stored document unchanged.
     */
    public void loadHuesped(String _documento) {
        Huesped h = new Huesped();
        if (data.getHuesped(_documento, h)) {
            loadHuesped(h);
        }
    }

    /**
     * Reloads using the stored document; before any load that value is null.
     */
    public void refreshCurrentHuesped() {
        refreshHuesped(documento);
    }

    /**
     * Uses the same lookup-then-load steps as loadHuesped(String), so a failed lookup leaves the
     * display as it was.
     */
    public void refreshHuesped(String _documento) {
        Huesped h = new Huesped();
        if (data.getHuesped(_documento, h)) {
            loadHuesped(h);
        }
    }

    /**
     * Returns the document of the guest last shown, or null before any load.
     */
    public String getDocumento() {
        return this.documento;
    }

}
