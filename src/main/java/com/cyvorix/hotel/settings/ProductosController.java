/*
 * Manages the product catalogue screen. A type list on the left filters the products shown,
 * selecting a product fills a read-only details panel, and the new and edit buttons open an edit
 * form in the same right-hand area. The type list's selection listener drives loadProductos, and
 * the ListViewHelper selection listener drives the details panel. Saving copies a chosen image
 * into the image folder, then runs sp_updateproducto and rewrites the product's tax links in one
 * database transaction, rolling back on any failure. nombreField's user data carries the product
 * key from opening the form until saving it.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.IntegerTextField;
import com.cyvorix.hotel.controls.ListItemCheckBoxCell;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.NumericTextField;
import com.cyvorix.hotel.controls.SimpleProductoListCell;
import com.cyvorix.hotel.db.HotelException;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Producto;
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
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;

public class ProductosController extends AnchorPane {
    
    /**
     * rightPanelLabel heads the right-hand area and names its current mode; hidePanels blanks it.
     */
    @FXML Label countLabel, rightPanelLabel;
    @FXML ListView<ListItem> tiposList;
    /**
     * Type picker in the edit form. It shares one ObservableList with tiposList, and its selection
     * becomes _codtipoproducto on save.
     */
    @FXML ComboBox<ListItem> tiposList2;
    @FXML ListView<Producto> lista;
    /**
     * The edit form is a ScrollPane so that failed validation can scroll it back to the top with
     * setVvalue(0).
     */
    @FXML ScrollPane editBox, detailsBox;
    
    @FXML Label nombreLabel, referenceLabel, codigoBarraLabel, servicioLabel, 
                    restaurantLabel, precioLabel, stockMinimoLabel, dateLabel;
    
    /**
     * previewProductoImage belongs to the details panel and productoImage to the edit form; save
     * reads the File held in productoImage's user data.
     */
    @FXML ImageView previewProductoImage, productoImage;

    /**
     * nombreField's user data holds the product key: 0 for a new product, otherwise the
     * codProducto being edited.
     */
    @FXML TextField nombreField, referenciaField, codigoBarraField;

    @FXML NumericTextField precioField;
    @FXML IntegerTextField stockMinimoField;
    
    @FXML CheckBox servicioField, restaurantField;

    /**
     * Each row's isSelected flag is toggled through ListItemCheckBoxCell, and save links the
     * product to every checked tax.
     */
    @FXML ListView<ListItem> impuestosLista;
    @FXML Label impuestosLabel;
    
    /**
     * initializeUI runs only if the FXML loaded, since every handler it wires uses the injected
     * fields.
     */
    public ProductosController(){
        if (Util.loadFXML(this, "Productos.fxml"))
            initializeUI();
    }
    
    private void initializeUI(){

        // Reloads the product list whenever a different type is selected.
        tiposList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {

            // A null value arrives when the selection is cleared, and nothing is loaded then.
            if (newValue == null)
                return;
            
            loadProductos(newValue.codigo);
        });
        
        lista.setCellFactory((final ListView<Producto> lst) -> new SimpleProductoListCell());
        impuestosLista.setCellFactory((final ListView<ListItem> lst) -> new ListItemCheckBoxCell());

        ListViewHelper<Producto> lvwHelper = new ListViewHelper<>(lista);
        // Fires with the chosen product and fills the details panel from it, plus a fresh query
        // for its tax names.
        lvwHelper.setSelectionListener((final Producto producto) -> {

            rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
            
            nombreLabel.setText(producto.nombreProducto);
            referenceLabel.setText(producto.referencia);
            codigoBarraLabel.setText(producto.codigoBarra);
            servicioLabel.setText(producto.servicio ? Util.getLangString("lbl_servicio") : "");
            restaurantLabel.setText(producto.restaurante ? Util.getLangString("mnu_restaurante") : "");
            precioLabel.setText(Util.getSTNumberFormat(producto.precio));
            stockMinimoLabel.setText(String.valueOf(producto.stockMinimo));

            // An empty foto means no image; otherwise the bare name is resolved inside the image
            // folder.
            if (producto.foto.length() > 0)
                Util.loadImage(new File(data.getFilenameInImagePath(producto.foto)), previewProductoImage, 300);
            else
                previewProductoImage.setImage(null);

            List<String> impuestos = new ArrayList<>();
            // codProducto is an int formatted with %d, so the query text holds only digits there.
            data.getStringFieldList(String.format("select b.nombreimpuesto from productos_impuestos as a " +
                            "inner join impuestos as b on a.codimpuesto=b.codimpuesto where a.codproducto=%d", producto.codProducto),
                            impuestos);
            // List.toString renders the names as a bracketed, comma-separated list: taxes A and B
            // show as [A, B], and no taxes show as [].
            impuestosLabel.setText(impuestos.toString());
            
            Util.setLabelAuthData(dateLabel, producto.fechaRegistro, producto.loginRegistro,
                                    producto.fechaEdicion, producto.loginEdicion);        
            
            // Only one of the two right-hand panels is visible at a time.
            detailsBox.setVisible(true);
            editBox.setVisible(false);
        });
            
       // Types load after both listeners exist, so selecting the first type fires the tiposList
       // listener and that type's products load at once.
       loadTiposProducto();
    }
    
    /**
     * Opens a blank form; tiposList2 keeps whatever type it already shows.
     */
    @FXML private void newButtonClicked(){
        
        rightPanelLabel.setText(Util.getLangString("btn_registrar_nuevo_producto").toUpperCase());

        // 0 marks the form as a new product; saveButtonClicked passes it as _codproducto and takes
        // the saved row's key from the function's returned value.
        nombreField.setUserData(0);
        // No taxes are pre-checked for a new product.
        loadImpuestos(false, null);
        
        nombreField.clear();
        referenciaField.clear();
        codigoBarraField.clear();
        precioField.clear();
        servicioField.setSelected(false);
        restaurantField.setSelected(false);
        stockMinimoField.clear();
        
        productoImage.setImage(null);
        
        detailsBox.setVisible(false);
        editBox.setVisible(true);
        
        nombreField.requestFocus();
    }

    @FXML private void editButtonClicked(){
        
        rightPanelLabel.setText(Util.getLangString("lbl_modificando_producto").toUpperCase());
        
        // Requires a product selected in lista; p is used without a null check.
        Producto p = lista.getSelectionModel().getSelectedItem();
        // Puts the product's own type in the form's picker.
        Util.selectListItemInComboBox(tiposList2, p.codTipoProducto);
        
        List<Integer> items = new ArrayList<>();
        // Fetches the tax keys already linked to this product so loadImpuestos can check those
        // rows.
        data.getIntegerFieldList(String.format("select codimpuesto from productos_impuestos where codproducto=%d", p.codProducto),
                                 items);
        loadImpuestos(true, items);
        
        nombreField.setUserData(p.codProducto);
        
        nombreField.setText(p.nombreProducto);
        referenciaField.setText(p.referencia);
        codigoBarraField.setText(p.codigoBarra);
        servicioField.setSelected(p.servicio);
        restaurantField.setSelected(p.restaurante);
        precioField.setBigDecimal(p.precio);
        stockMinimoField.setInteger(p.stockMinimo);
        
        if (p.foto.length() > 0)
            Util.loadImage(new File(data.getFilenameInImagePath(p.foto)), productoImage, 300);
        else
            productoImage.setImage(null);
        
        detailsBox.setVisible(false);
        editBox.setVisible(true);
        
        nombreField.requestFocus();
    }
    
    /**
     * Only asks for confirmation; deleteSelectedItem runs when the user accepts.
     */
    @FXML private void deleteButtonClicked(){
        Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
        EslyHotel.wrapper.setConfirmOKClicked(this::deleteSelectedItem);
    }
    
    /**
     * Reloads every tax from the database. When checkArray is true, a row is checked if its key
     * appears in array: array [1, 3] checks the rows whose codigo is 1 or 3. array is read only
     * when checkArray is true, so it may be null otherwise.
     */
    private void loadImpuestos(boolean checkArray, List<Integer> array){

        // Detaching the old items and selection first leaves no stale row state while the new list
        // is built.
        impuestosLista.setItems(null);
        impuestosLista.getSelectionModel().clearSelection();
        
        ObservableList<ListItem> items = FXCollections.observableArrayList();
        data.getIntStringFieldList("select codimpuesto, nombreimpuesto from impuestos order by nombreimpuesto", items);
        
        if (checkArray){
            
            for (int i=0; i<items.size(); i++){

                ListItem item = items.get(i);
                item.isSelected = array.contains((Integer) item.codigo);
            }
        }
        
        impuestosLista.setItems(items);
        // Sizes the list to show every row without scrolling, at 35 per row: four taxes give a
        // height of 140.
        impuestosLista.setPrefHeight(items.size() * 35);
    }
    
    private void deleteSelectedItem(){
        
        // Runs from the confirmation callback and acts on whatever product is selected at that
        // moment.
        Producto item = lista.getSelectionModel().getSelectedItem();

        HotelException eh = new HotelException();

        if (data.deleteRowWithIntID("sp_deleteproducto", "_codproducto", item.codProducto, eh)){

            // The list is refreshed from the type selected in tiposList, so a type must still be
            // selected there.
            ListItem tipo = tiposList.getSelectionModel().getSelectedItem();
            loadProductos(tipo.codigo);
            hidePanels();
        }else
            Util.showFooterMessage(eh.errorDescription, 3, false);
    }
    
    /**
     * Validates the type and name, copies a new image if needed, then writes the product and its
     * tax links in one transaction. Both validation checks return before anything is written.
     */
    @FXML private void saveButtonClicked(){
        
        ListItem tipo = tiposList2.getSelectionModel().getSelectedItem();

        if (tipo == null){

            // Scrolls the form to its top before drawing attention to the missing value.
            editBox.setVvalue(0);
            Util.shakeRequiredComboBox(tiposList2, true);
            return;
            
        }else if (nombreField.getText().length() == 0){

            editBox.setVvalue(0);
            Util.shakeRequiredTextField(nombreField, true);
            return;
        }

        // Stays empty when there is no image, so the product is saved with an empty foto, which
        // the details panel shows as no image.
        String filename = "";
        
        // The image's user data must hold its source File. Only the bare file name is stored in
        // _foto. The file is copied into the image folder only when the same file is not already
        // there; a different one of that name makes it take another name.
        if (productoImage.getImage() != null){

            File f = (File) productoImage.getUserData();

            // If the source file no longer exists, filename stays empty and _foto is saved empty.
            if (f.exists()){

                filename = Util.getImageFilename(f);  // FILE CONTAINS JUST THE FILENAME

                File fileInImagePath = new File(data.getFilenameInImagePath(filename));

                // Skips the copy when a file already exists at the target path.
                if (!fileInImagePath.exists()){

                    HotelException eh = new HotelException();
                    
                    if (!Util.copyFile(f, fileInImagePath, eh)){

                        // AN ERROR OCCURED
                        Util.showFooterMessage(eh.errorDescription, 3, false);
                        // This return happens before beginTransaction, so no database change has
                        // been made.
                        return;
                    }
                }
            }
        }        
        
        // Every failure from here on rolls back, so the product row and its tax links are saved
        // together or not at all.
        data.beginTransaction();
        
        Transaction t = new Transaction("sp_updateproducto");
        // The cast relies on newButtonClicked or editButtonClicked having set the user data.
        t.addInteger("_codproducto", (Integer) nombreField.getUserData(), true);
        t.addInteger("_codtipoproducto", tipo.codigo, false);
        t.addVarchar("_nombreproducto", nombreField.getText());
        t.addVarchar("_referencia", referenciaField.getText());
        t.addVarchar("_codigobarra", codigoBarraField.getText());
        t.addBoolean("_servicio", servicioField.isSelected());
        t.addBoolean("_restaurante", restaurantField.isSelected());
        t.addVarchar("_foto", filename);
        t.addNumeric("_precio", precioField.getBigDecimal());
        t.addInteger("_stockminimo", stockMinimoField.getInteger(), false);
        t.addVarchar("_login", data.currentUser);
        
        if (!data.executeFunction(t)){
            
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        } 

        // HERE WE MUST GET NEW CODPRODUCTO
        int codigo = t.returnedValue;
        
        // DELETE ALL IMPUESTOS ASSOCIATED TO THIS PRODUCTO
        t.prepareFunction("sp_deleteproductoimpuestos");
        // codigo comes from t.returnedValue, so a newly created product's taxes are linked under
        // its new key rather than under 0.
        t.addInteger("_codproducto", codigo, false);
        if (!data.executeFunction(t)){

            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        
        // Deleting and then reinserting the checked taxes replaces the whole set of links, so
        // unchecked taxes are dropped.
        t.prepareFunction("sp_insertproductoimpuesto");
        
        t.addInteger("_codproducto", codigo, false);
        // Placeholder value: one Transaction is reused for every insert, and only this parameter
        // changes per tax.
        t.addInteger("_codimpuesto", 0, false); // REMEMBER TO REPLACE
        
        ObservableList<ListItem> impuestos = impuestosLista.getItems();
        for (int i=0; i<impuestos.size(); i++){

            ListItem item = impuestos.get(i);
            
            if (item.isSelected){

                // Index 1 is _codimpuesto, the second parameter added above; _codproducto at index
                // 0 stays fixed.
                t.replaceInteger(1, item.codigo);
                
                if (!data.executeFunction(t)){

                    Util.showFooterMessage(t.lastError, 3, false);
                    data.rollbackTransaction();

                    return;
                }
            }
        }
        
        // Reached only if every checked tax was inserted.
        data.commitTransaction();
        
        Util.showFooterMessage("msg_operacion_ok", 1, true);

        hidePanels();
        
        // Refreshes the list for the type selected on the left; a product saved under a different
        // type in tiposList2 will not appear in it.
        tipo = tiposList.getSelectionModel().getSelectedItem();
        loadProductos(tipo.codigo);
    }
    
    @FXML private void selectImageLinkClicked(){
        
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Images", "*.jpg", "*.png", "*.bmp");
        FileChooser openDialog = new FileChooser();
        openDialog.getExtensionFilters().add(extFilter);
        
        // Returns null when the dialog is cancelled, and the current image is then left unchanged.
        File selectedFile = openDialog.showOpenDialog(EslyHotel.mainAppStage);

        if (selectedFile == null) return;

        Util.loadImage(selectedFile, productoImage, 300);
    }
    
    /**
     * Both type controls share one list, so they always show the same types.
     */
    private void loadTiposProducto(){
        
        ObservableList<ListItem> tipos = FXCollections.observableArrayList();
        
        data.getIntStringFieldList("select codtipoproducto, nombretipoproducto from tipos_producto order by nombretipoproducto", tipos);
        
        tiposList.setItems(tipos);
        tiposList2.setItems(tipos);
        
        // With no types, nothing is selected and no products are loaded.
        if (tipos.size() > 0){

            tiposList.getSelectionModel().selectFirst();
            tiposList2.getSelectionModel().selectFirst();
        }
    }

    private void loadProductos(int codTipo){
        
        // Closes the panels because the product they showed may not be in the new list.
        hidePanels();
        
        ObservableList<Producto> productos = FXCollections.observableArrayList();
        
        data.getProductosByTipo(codTipo, productos);

        lista.setItems(productos);
        
        // Counts only the products of this type.
        Util.setCountLabel(countLabel, productos.size());
    }
    
    /**
     * Hides both right-hand panels and blanks their heading; used after deletes, saves and type
     * changes.
     */
    private void hidePanels(){

        editBox.setVisible(false);
        detailsBox.setVisible(false);

        rightPanelLabel.setText(null);
    }
}
