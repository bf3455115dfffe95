/*
 * Manages the photos stored for one guest, identified by a document, grouped by stay. A list on
 * the left starts with an entry of code 0, then one entry per stay; picking one clears the photo
 * pane and rebuilds it with a thumbnail button per photo. Clicking a thumbnail shows its details
 * and remembers its file name, which delete then uses. Adding copies the chosen image into the
 * image path when absent, links it to the guest and the selected entry with a stored function, and
 * reloads the pane.
 */
package com.cyvorix.hotel.otros;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.InfoGridBoxController;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.HotelException;
import com.cyvorix.hotel.db.Huesped;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

public class HuespedFotosController extends AnchorPane {
    private final String        documento;

    @FXML
    ListView<ListItem>          estadiaList;
    @FXML
    FlowPane                    fotoPane;
    @FXML
    Label                       rightPanelLabel;
    @FXML
    InfoGridBoxController       infoFotoBox;
    @FXML
    VBox                        infoBox;

    /**
     * File name of the photo last shown in details; null until a thumbnail is clicked, and read by
     * deleteSelectedFoto.
     */
    private String              lastFileSelected  = null;

    public HuespedFotosController(String _documento) {
        documento = _documento;

        if (Util.loadFXML(this, "HuespedFotos.fxml")) {
            initializeUI();
        }
    }
    private void initializeUI() {
        infoFotoBox.paneWidth = 340.0;
        ListViewHelper<ListItem> lvwHelper = new ListViewHelper<>(estadiaList);
        lvwHelper.setSelectionListener(_itemData -> {
            hidePanels();
            // The picked code is 0 for the first entry or a stay code, and goes straight into the
            // photo query.
            loadHuespedesFotos(_itemData.codigo);
        });
        loadEstadias();
    }

    @FXML
    private void addButtonClicked() {
        // Show file chooser
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(Util.getLangString("lbl_imagenes"), "*.jpg", "*.jpeg", "*.png", "*.bmp");
        FileChooser     openDialog = new FileChooser();
        openDialog.getExtensionFilters().add(extFilter);
        File selectedFile = openDialog.showOpenDialog(EslyHotel.mainAppStage);
        // Cancelling the dialog returns null and ends the add with nothing changed.
        if (selectedFile == null) return;

        // Get name: another picture that holds it already keeps it
        String filename = Util.getImageFilename(selectedFile);

        // Copy to image path if it doesn't exist
        File   fileInImagePath = new File(data.getFilenameInImagePath(filename));
        // An existing file of that name is reused without copying; a failed copy shows its error
        // and stops before any database row is written.
        if (!fileInImagePath.exists()) {
            HotelException eh = new HotelException();
            if (!Util.copyFile(selectedFile, fileInImagePath, eh)) {
                Util.showFooterMessage(eh.errorDescription, 3, false);
                return;
            }
        }
        // The photo is linked to whichever entry is selected now, 0 being the first, lbl_huesped
        // entry.
        ListItem item= estadiaList.getSelectionModel().getSelectedItem();

        Transaction t = new Transaction("sp_inserthuespedfoto");
        t.addInteger("_codestadia", item.codigo, false);
        t.addVarchar("_documento", documento);
        t.addVarchar("_filename", filename);
        t.addVarchar("_login"    , data.currentUser);

        if (!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        // Ok
        Util.showFooterMessage("msg_operacion_ok", 1, true);
        hidePanels();
        loadHuespedesFotos(item.codigo);
    }

    private void loadEstadias() {
        // Codigos de Estadias
        ObservableList<Estadia>  estadias = FXCollections.observableArrayList();
        data.getHuespedEstadias(documento, estadias, -1);
        ObservableList<ListItem> items    = FXCollections.observableArrayList();
        // Code 0 stands first so selectFirst below picks it; each stay follows with a label such
        // as "(57) " plus its short entry date for stay 57.
        items.add(new ListItem(0, Util.getLangString("lbl_huesped")));
        for (Estadia e : estadias) {
            items.add(new ListItem(e.codEstadia, String.format("(%d) %s", e.codEstadia, Util.getSTShortDate(e.fechaEntrada))));
        }
        estadiaList.setItems(items);
        estadiaList.getSelectionModel().selectFirst();
    }
    private void loadHuespedesFotos(int _codEstadia) {
        // The pane is emptied first so a reload replaces the thumbnails instead of adding to them.
        fotoPane.getChildren().clear();
        List<Huesped.Foto> fotos = new ArrayList<>();
        data.getHuespedFotos(documento, _codEstadia, fotos);
        // Mostrar fotos
        for (Huesped.Foto hf : fotos) {
            Button btn = new Button();
            btn.setStyle("-fx-background-color: transparent; -fx-padding: 4px;");
            ImageView img = new ImageView();
            Util.loadImageFromImagePath(hf.filename, img, 150, Util.IMAGE_PRODUCTO, 150);
            btn.setGraphic(img);
            // Each button carries its Foto as user data, so the handler recovers the photo from
            // the event source.
            btn.setUserData(hf);
            btn.setOnAction((ActionEvent event) -> {
                Button b = (Button) event.getSource();
                showFotoDetails((Huesped.Foto)b.getUserData());
            });
            fotoPane.getChildren().add(btn);
        }
    }

    private void showFotoDetails(Huesped.Foto _f) {
        // Almacenar filename
        lastFileSelected = _f.filename;
        rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
        infoFotoBox.resetGrid();
        infoFotoBox.addProperty(Util.getLangString("lbl_archivo"), _f.filename);
        // Estadia
        if (_f.codEstadia != 0) infoFotoBox.addProperty(Util.getLangString("lbl_estadia"), String.valueOf(_f.codEstadia));
        // Registro
        Util.addGridRegProperty(_f.fechaRegistro, _f.loginRegistro, infoFotoBox);
        infoBox.setVisible(true);
    }
    private void hidePanels() {
        rightPanelLabel.setText(null);
        infoBox.setVisible(false);
    }
    // BORRAR LA FOTO
    @FXML
    private void deleteButtonClicked() {
        // The OK action is set before the box is shown, and deletes whatever file lastFileSelected
        // holds when OK is clicked.
        EslyHotel.wrapper.setConfirmOKClicked(() -> {
           deleteSelectedFoto();
        });
        EslyHotel.wrapper.showConfirmBox(Util.getLangString("msg_esta_seguro"));
    }
    private void deleteSelectedFoto() {
        // Rows match on document and file name only, so a file linked to this guest under several
        // stays is removed from each; the pane then reloads for the entry selected now.
        Transaction t = new Transaction(String.format("delete from huespedes_fotos where documento='%s' and filename='%s'", escapeSql(documento), escapeSql(lastFileSelected)));
        if (!data.executeSQL(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        Util.showFooterMessage("msg_operacion_ok", 1, true);

        ListItem item= estadiaList.getSelectionModel().getSelectedItem();
        hidePanels();
        loadHuespedesFotos(item.codigo);
    }
    // Doubles single quotes so the value is safe inside an SQL string literal
    private static String escapeSql(String _value) {
        // Null passes through as null; for example O'Brien becomes O''Brien.
        return _value == null ? null : _value.replace("'", "''");
    }
}
