/*
 * Loads and saves the hotel-wide settings edited on one scrollable form built from Valores.fxml.
 * These are the image folder, hotel name and document, logo, rate type, check-in and check-out
 * times, service products used on invoices, first invoice number, invoice format and four color
 * settings. Construction fills the combo boxes with their fixed or queried choices, and only then
 * applies the stored values read through data.getValores, so saved codes can be matched to listed
 * items. Saving checks the folder and copies the logo into it when needed. It then writes each
 * setting with one reused sp_updatevalor Transaction, stopping at the first failure, and finally
 * reloads the in-memory values through data.loadValores.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.IntegerTextField;
import com.cyvorix.hotel.db.HotelException;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.Valor;
import com.cyvorix.hotel.db.data;

import java.io.File;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

public class ValoresController extends ScrollPane {

    @FXML
    TextField imagePathField;
    @FXML
    TextField nombreHotelField;
    @FXML
    TextField tipoDocField;
    @FXML
    TextField documentoField;
    @FXML
    ComboBox tarifasList;
    @FXML
    ComboBox productosEstadiaList;
    @FXML
    ComboBox productosExtensionList;
    @FXML
    ComboBox formatoFacturaList;    
    /**
     * Its integer is stored as the CODFACTURA setting.
     */
    @FXML
    IntegerTextField primeraFacturaField;
    /**
     * Shares one item list with horaSalidaList. Each item's code is the time as an HHmm integer,
     * and its text is the same time as HH:mm.
     */
    @FXML
    ComboBox horaEntradaList;
    @FXML
    ComboBox horaSalidaList;
    /**
     * When saving, its user data is cast to File, so anything that puts a logo here must also
     * leave a File (or null) as user data.
     */
    @FXML
    ImageView hotelImage;
    /**
     * Visible only while a logo is shown: the delete handler hides it, and loading a logo shows it
     * again.
     */
    @FXML
    Button deleteImageButton;
    @FXML
    ColorPicker disponibleColorPicker;
    @FXML
    ColorPicker ocupadaColorPicker;
    @FXML
    ColorPicker limpiezaColorPicker;
    @FXML
    ColorPicker inactivaColorPicker;        

    /**
     * If Valores.fxml fails to load, no list is filled and no stored value is read.
     */
    public ValoresController() {
        if (Util.loadFXML(this, "Valores.fxml")) {
            initializeUI();
        }
    }

    /**
     * Order matters: every list must hold its items before loadValores tries to select stored
     * codes in them. The selectFirst calls in the loaders give defaults, which stored values then
     * replace.
     */
    private void initializeUI() {
        loadTarifas();
        loadHoras();
        loadProductos();
        loadFormatosFactura();
        loadValores();
    }

    @FXML
    private void imagePathLinkClicked() {
        DirectoryChooser dialog = new DirectoryChooser();
        // A cancelled dialog returns null, which leaves the current path unchanged.
        File dir = dialog.showDialog(EslyHotel.mainAppStage);

        if (dir == null) {
            return;
        }

        this.imagePathField.setText(dir.getAbsolutePath());
    }
    
    @FXML
    private void logoLinkClicked() {
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Images", "*.jpg", "*.png", "*.bmp");
        FileChooser openDialog = new FileChooser();
        openDialog.getExtensionFilters().add(extFilter);

        File selectedFile = openDialog.showOpenDialog(EslyHotel.mainAppStage);

        if (selectedFile == null) {
            return;
        }

        // Only the preview changes here. The file is copied into the image folder, and the setting
        // written, when saving.
        Util.loadImage(selectedFile, this.hotelImage, 300);

        this.deleteImageButton.setVisible(true);
    }  
    
    @FXML
    private void deleteHotelImageButtonClicked() {
        // Clearing the image makes the next save store an empty LOGO value, which loadValores
        // reads as no logo. No file is removed here.
        this.hotelImage.setImage(null);
        this.deleteImageButton.setVisible(false);        
    }
    
    @FXML
    private void saveButtonClicked() {
        // An empty folder path is accepted. A non-empty one must name something that exists, or
        // the field is shaken and nothing at all is saved.
        if(this.imagePathField.getText().length()>0) {
            File f = new File(this.imagePathField.getText());
            if(!f.exists()) {
                Util.shakeRequiredTextField(this.imagePathField, true);
                return;
            }
        }
        
        //se guarda en memoria
        data.imagePath = this.imagePathField.getText();
        //se guarda en la base de datos
        Transaction t = new Transaction("sp_updatevalor");
        // Each setting is one sp_updatevalor call with the item key, an integer and a string, and
        // the unused one gets 0 or an empty string. The same Transaction is reused, with
        // prepareFunction naming the function again before each later call. data.imagePath has
        // already changed at this point, even if this write fails.
        t.addVarchar("_item", "IMAGEPATH");
        t.addInteger("_intValue", 0, false);
        t.addVarchar("_stringValue", this.imagePathField.getText());
        // Every failure shows t.lastError and returns. Settings written earlier in this method
        // stay written, and data.loadValores is not called.
        if(!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;            
        }
        //se guarda en la base de datos
        t.prepareFunction("sp_updatevalor");
        t.addVarchar("_item", "HOTEL");
        t.addInteger("_intValue", 0, false);
        t.addVarchar("_stringValue", this.nombreHotelField.getText());
        if(!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;            
        }     
        //se guarda en la base de datos
        t.prepareFunction("sp_updatevalor");
        t.addVarchar("_item", "HOTELTIPODOC");
        t.addInteger("_intValue", 0, false);
        t.addVarchar("_stringValue", this.tipoDocField.getText());
        if(!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;            
        }                 
        //se guarda en la base de datos
        t.prepareFunction("sp_updatevalor");
        t.addVarchar("_item", "HOTELDOCUMENTO");
        t.addInteger("_intValue", 0, false);
        t.addVarchar("_stringValue", this.documentoField.getText());
        if(!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;            
        }               
        //se copia el logo a la carpeta de imagenes si aun no esta alli
        String filename = "";
        // With no image shown, filename stays empty and LOGO is saved as an empty string.
        if(this.hotelImage.getImage()!=null) {
            File f = (File) this.hotelImage.getUserData();
            // Only the file name is stored as the setting; the full path is rebuilt from the image
            // folder both here and in loadHotelLogo.
            filename = Util.getImageFilename(f);
            File fileInImagePath = new File(data.getFilenameInImagePath(filename));
            // A file of the same name and content already in the image folder is reused; one that
            // differs keeps its name, and the logo takes another.
            if(!fileInImagePath.exists()) {
                HotelException eh = new HotelException();
                // A failed copy stops the save before LOGO is written, while the settings before
                // it are already saved.
                if(!Util.copyFile(f, fileInImagePath, eh)) {
                    Util.showFooterMessage(eh.errorDescription, 3, false);
                    return;
                }
            }
        }
        //se guarda en la base de datos
        t.prepareFunction("sp_updatevalor");
        t.addVarchar("_item", "LOGO");
        t.addInteger("_intValue", 0, false);
        t.addVarchar("_stringValue", filename);
        if(!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;            
        }                       
        // TIPOTARIFA keeps the chosen rate as its code, 1 or 2 as built in loadTarifas.
        ListItem item = (ListItem) this.tarifasList.getSelectionModel().getSelectedItem();
        //se guarda en la base de datos
        t.prepareFunction("sp_updatevalor");
        t.addVarchar("_item", "TIPOTARIFA");
        t.addInteger("_intValue", item.codigo, false);
        t.addVarchar("_stringValue", "");
        if(!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;            
        }                   
        //hora de entrada
        SimpleDateFormat horaFormat = new SimpleDateFormat("HH:mm");
        item = (ListItem) this.horaEntradaList.getSelectionModel().getSelectedItem();
        //se guarda en la base de datos
        t.prepareFunction("sp_updatevalor");
        try {
            t.addVarchar("_item", "HORAENTRADA");
            t.addInteger("_intValue", 0, false);
            t.addVarchar("_stringValue", "");
            t.addTime("_timeValue", new java.sql.Time(horaFormat.parse(item.nombre).getTime()));
        } catch (ParseException ex) {
            Logger.getLogger(ValoresController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;            
        }                      
        //hora de salida
        item = (ListItem) this.horaSalidaList.getSelectionModel().getSelectedItem();
        //se guarda en la base de datos
        t.prepareFunction("sp_updatevalor");
        try {
            t.addVarchar("_item", "HORASALIDA");
            t.addInteger("_intValue", 0, false);
            t.addVarchar("_stringValue", "");
            t.addTime("_timeValue", new java.sql.Time(horaFormat.parse(item.nombre).getTime()));
        } catch (ParseException ex) {
            Logger.getLogger(ValoresController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;            
        }                                 
        //producto para factura en estadia
        item = (ListItem) this.productosEstadiaList.getSelectionModel().getSelectedItem();
        // The selection is null when no service products exist, and then PRODESTADIA is not
        // written.
        if(item!=null) {
            //se guarda en la base de datos
            t.prepareFunction("sp_updatevalor");
            t.addVarchar("_item", "PRODESTADIA");
            t.addInteger("_intValue", item.codigo, false);
            t.addVarchar("_stringValue", "");
            if(!data.executeFunction(t)) {
                Util.showFooterMessage(t.lastError, 3, false);
                return;            
            }                                  
        }
        //producto para factura en extension
        item = (ListItem) this.productosExtensionList.getSelectionModel().getSelectedItem();
        if(item!=null) {
            //se guarda en la base de datos
            t.prepareFunction("sp_updatevalor");
            t.addVarchar("_item", "PRODEXTENSION");
            t.addInteger("_intValue", item.codigo, false);
            t.addVarchar("_stringValue", "");
            if(!data.executeFunction(t)) {
                Util.showFooterMessage(t.lastError, 3, false);
                return;            
            }              
        }
        //codigo de la primera factura
        //se guarda en la base de datos
        t.prepareFunction("sp_updatevalor");
        t.addVarchar("_item", "CODFACTURA");
        t.addInteger("_intValue", this.primeraFacturaField.getInteger(), false);
        t.addVarchar("_stringValue", "");
        if(!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;            
        }                              
        //formato para factura
        item = (ListItem) this.formatoFacturaList.getSelectionModel().getSelectedItem();
        //se guarda en la base de datos
        t.prepareFunction("sp_updatevalor");
        t.addVarchar("_item", "FORMATOFACTURA");
        t.addInteger("_intValue", item.codigo, false);
        t.addVarchar("_stringValue", "");
        if(!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;            
        }                                 
        //se guardan los colores de estado de habitacion
        Color color = this.disponibleColorPicker.getValue();
        //se guarda en la base de datos
        t.prepareFunction("sp_updatevalor");
        t.addVarchar("_item", "COLORHDISP");
        t.addInteger("_intValue", 0, false);
        // Each channel runs from 0.0 to 1.0 and is scaled by 255 and truncated. For example, red
        // 0.5 gives 127 and 1.0 gives 255, so the text stored looks like 255,127,0.
        t.addVarchar("_stringValue", String.format("%d,%d,%d", (int) (color.getRed()*255), (int) (color.getGreen()*255), (int) (color.getBlue()*255)));
        if(!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;            
        }                                         
        // The other three colors are stored the same way, each under its own item key.
        color = this.ocupadaColorPicker.getValue();
        //se guarda en la base de datos
        t.prepareFunction("sp_updatevalor");        
        t.addVarchar("_item", "COLORHOCUPADA");
        t.addInteger("_intValue", 0, false);
        t.addVarchar("_stringValue", String.format("%d,%d,%d", (int) (color.getRed()*255), (int) (color.getGreen()*255), (int) (color.getBlue()*255)));
        if(!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;            
        }                                                 
        color = this.limpiezaColorPicker.getValue();
        //se guarda en la base de datos
        t.prepareFunction("sp_updatevalor");
        t.addVarchar("_item", "COLORHREQLIMP");
        t.addInteger("_intValue", 0, false);
        t.addVarchar("_stringValue", String.format("%d,%d,%d", (int) (color.getRed()*255), (int) (color.getGreen()*255), (int) (color.getBlue()*255)));
        if(!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;            
        }                                                 
        color = this.inactivaColorPicker.getValue();
        //se guarda en la base de datos
        t.prepareFunction("sp_updatevalor");
        t.addVarchar("_item", "COLORHINACTIVA");
        t.addInteger("_intValue", 0, false);
        t.addVarchar("_stringValue", String.format("%d,%d,%d", (int) (color.getRed()*255), (int) (color.getGreen()*255), (int) (color.getBlue()*255)));
        if(!data.executeFunction(t)) {
            Util.showFooterMessage(t.lastError, 3, false);
            return;            
        }         
        //se escribe en memoria la lista de valores
        data.loadValores();
        ///se muestra el mensaje OK
        Util.showFooterMessage("msg_operacion_ok", 1, true);
    }
    
    /**
     * Reads every stored setting and routes each one to its control by item key, compared in upper
     * case. Keys not listed are ignored, and if a key appears twice the later row wins.
     */
    private void loadValores() {
        List<Valor> valores = new ArrayList();
        data.getValores(valores);
        
        for(int i=0; i<valores.size(); i++) {
            Valor v = valores.get(i);
            switch(v.item.toUpperCase()) {
                case "IMAGEPATH":
                    this.imagePathField.setText(v.stringValue);
                    break;
                case "HOTEL":
                    this.nombreHotelField.setText(v.stringValue);
                    break;
                case "HOTELTIPODOC":
                    this.tipoDocField.setText(v.stringValue);
                    break;
                case "HOTELDOCUMENTO":
                    this.documentoField.setText(v.stringValue);
                    break;
                case "TIPOTARIFA":
                    // Selects by code among the items set up earlier, which is why initializeUI
                    // runs the loaders first.
                    Util.selectListItemInComboBox(this.tarifasList, v.integerValue);
                    break;   
                case "HORAENTRADA":
                    // Stored times are turned into the same HHmm integer used as item codes, so
                    // 14:30 becomes 1430.
                    Util.selectListItemInComboBox(this.horaEntradaList, getHora(v.timeValue));
                    break;   
                case "HORASALIDA":
                    Util.selectListItemInComboBox(this.horaSalidaList, getHora(v.timeValue));
                    break;                       
                case "LOGO":
                    // This also shows the delete button. An empty value means no logo.
                    if (v.stringValue.length() > 0)
                        loadHotelLogo(v.stringValue);
                    break;
                case "COLORHDISP":
                    setControlColor(this.disponibleColorPicker, v.stringValue);
                    break;
                case "COLORHOCUPADA":
                    setControlColor(this.ocupadaColorPicker, v.stringValue);
                    break;
                case "COLORHREQLIMP":
                    setControlColor(this.limpiezaColorPicker, v.stringValue);
                    break;
                case "COLORHINACTIVA":
                    setControlColor(this.inactivaColorPicker, v.stringValue);
                    break;                    
                case "PRODESTADIA":
                    Util.selectListItemInComboBox(this.productosEstadiaList, v.integerValue);
                    break;
                case "PRODEXTENSION":
                    Util.selectListItemInComboBox(this.productosExtensionList, v.integerValue);
                    break;
                case "CODFACTURA":
                    this.primeraFacturaField.setInteger(v.integerValue);
                    break;
                case "FORMATOFACTURA":
                    Util.selectListItemInComboBox(this.formatoFacturaList, v.integerValue);
                    break;
            }
        }
    }

    /**
     * Fixed rate choices with codes 1 and 2. The text comes from language strings, and the code is
     * what gets saved.
     */
    private void loadTarifas() {
        ObservableList<ListItem> tarifas = FXCollections.observableArrayList();
        
        tarifas.add(new ListItem(1, Util.getLangString("item_habitacion_noche")));
        tarifas.add(new ListItem(2, Util.getLangString("item_persona_noche")));
        
        this.tarifasList.setItems(tarifas);
        this.tarifasList.getSelectionModel().selectFirst();
    }
    
    /**
     * Builds 48 half-hour entries from 00:00 to 23:30. Each code is the time as an HHmm integer,
     * so 00:30 gives 30 and 13:30 gives 1330, and the text is the same time as HH:mm.
     */
    private void loadHoras() {
        ObservableList<ListItem> horas = FXCollections.observableArrayList();
        SimpleDateFormat formatter = new SimpleDateFormat("HHmm");
        SimpleDateFormat horaFormatter = new SimpleDateFormat("HH:mm");
        int hora = 0;
        try {
            Date dt = formatter.parse("0000"); 
            for(int i=0; i<48; i++) {
                hora = Integer.parseInt(formatter.format(dt));
                horas.add(new ListItem(hora, horaFormatter.format(dt)));                
                // Util.calendar is shared, but setTime on each pass makes its earlier state
                // irrelevant. The fixed count of 48 stops at 23:30, before adding minutes would
                // roll past midnight.
                Util.calendar.setTime(dt);
                Util.calendar.add(Calendar.MINUTE, 30);
                dt = Util.calendar.getTime();
            }
        } catch (ParseException ex) {
            Logger.getLogger(ValoresController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // Both combos get the same list object, so any change to its items shows in both.
        this.horaEntradaList.setItems(horas);
        this.horaSalidaList.setItems(horas);        
        
        this.horaEntradaList.getSelectionModel().selectFirst();
        this.horaSalidaList.getSelectionModel().selectFirst();
    }
    
    private void loadProductos() {
        ObservableList<ListItem> productos = FXCollections.observableArrayList();
        
        // Only products flagged as services are offered, sorted by name, and codproducto becomes
        // each item's code.
        data.getIntStringFieldList("select codproducto, nombreproducto from productos where servicio=true order by nombreproducto", productos);
        
        this.productosEstadiaList.setItems(productos);
        this.productosExtensionList.setItems(productos);
        
        // With no products nothing is selected, which makes saving skip both product settings.
        if(productos.size()>0) {
            this.productosEstadiaList.getSelectionModel().selectFirst();
            this.productosExtensionList.getSelectionModel().selectFirst();
        }
    }

    /**
     * Fixed invoice formats; the saved value is the code, 1 or 2.
     */
    private void loadFormatosFactura() {  
        ObservableList<ListItem> formatos = FXCollections.observableArrayList();
        
        formatos.add(new ListItem(1, "Normal"));
        formatos.add(new ListItem(2, "Ticket"));
        
        this.formatoFacturaList.setItems(formatos);
        this.formatoFacturaList.getSelectionModel().selectFirst();
    }
     
    /**
     * Expects the r,g,b text written by saveButtonClicked and hands it to Util.parseHotelColor.
     */
    private void setControlColor(ColorPicker _picker, String _value) {
        Color color = Util.parseHotelColor(_value);
        _picker.setValue(color);
    }
       
    /**
     * Formats in the default time zone, the same zone the save used when parsing the HH:mm text,
     * so a stored 07:00 comes back as 700.
     */
    private int getHora(Time _time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HHmm");  
        return Integer.parseInt(formatter.format( _time)); 
    }
    
    /**
     * The setting holds a file name only, so it is resolved against the image folder before the
     * image is loaded.
     */
    private void loadHotelLogo(String _value) {
        String fullPath = data.getFilenameInImagePath(_value);        
        Util.loadImage(new File(fullPath), this.hotelImage, 300);
        this.deleteImageButton.setVisible(true);
    }
}
