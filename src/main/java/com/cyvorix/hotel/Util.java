/*
 * Static helpers shared by the JavaFX hotel screens: number, date and color formatting, a local
 * properties file, FXML and image loading, detail rows for GridPane and VBox, required-field shake
 * animations and node printing. Most helpers read appBundle, so setResourceBundle must run before
 * any localized text, FXML load, permission list or date-time format is asked for. Formatters and
 * the calendar are static fields created on first use and shared by every caller. Each properties
 * helper reopens appProperties. Writers load the existing keys first and then rewrite the whole
 * file.
 */
package com.cyvorix.hotel;

import com.cyvorix.hotel.db.ConnectionString;
import com.cyvorix.hotel.db.HotelException;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.TableItem;
import com.cyvorix.hotel.db.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javafx.animation.TranslateTransition;
import javafx.fxml.FXMLLoader;
import javafx.geometry.HPos;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.scene.transform.Scale;
import javafx.util.Duration;

/**
 * Holds only static members and static state; the helpers share the formatter fields, the calendar
 * and appBundle.
 */
public class Util {
    
    public static final int appBuild = 20;
    /**
     * Null until setResourceBundle runs; before that getLangString, getPermisos, the FXML loaders
     * and getSTDateTime fail on the null bundle.
     */
    public static ResourceBundle appBundle;
    /**
     * Built on the first getSTDateTime call with the locale appBundle has at that moment and then
     * kept, so a later setResourceBundle does not change it.
     */
    private static DateFormat standardDateTimeFormat = null;
    /**
     * Created from a pattern alone, so month and weekday names follow the JVM default locale
     * rather than appBundle's locale.
     */
    private static SimpleDateFormat standardShortDateFormat = null;
    private static SimpleDateFormat standardWeekdayFormat = null;
    public static char decimalSeparator;
    /**
     * Public and created by whichever getSTNumberFormat overload runs first; a caller that assigns
     * it beforehand replaces the two-decimal pattern for every later call.
     */
    public static DecimalFormat standardNumberFormat = null;
    public static DecimalFormat standardIntNumberFormat = null;
    /**
     * One Calendar mutated in place by every setCalendarTo* helper, so a caller must read it right
     * after positioning it.
     */
    public static Calendar calendar = Calendar.getInstance();
    
    public static final String STANDARD_RED = "#BF0404";
    public static final String STANDARD_GREEN = "#6B8349";
    
    /**
     * Classpath resource paths, suitable as the default image name in getImageFromImagePath, which
     * hands them straight to the Image constructor.
     */
    public static final String IMAGE_PRODUCTO = "com/cyvorix/hotel/resources/producto.png";
    public static final String IMAGE_HABITACION = "com/cyvorix/hotel/resources/bed.png";
    
    /**
     * A relative name, so the file is read and written in the process's working directory.
     */
    private static final String appPropertiesFilename = "appProperties";
    
    
    
    /**
     * Must run before any helper that reads appBundle; the date-time format keeps whatever locale
     * the bundle had when it was first built.
     */
    public static void setResourceBundle(ResourceBundle _bundle){
        appBundle = _bundle;
    }
    
    /**
     * The program's version: the jar's manifest, or, run from the classes folder, the pom's
     * version that the build writes into version.properties.
     */
    public static String getVersion(){
        String version = Package.getPackage("com.cyvorix.hotel.inicio").getImplementationVersion();
        // When the manifest gives no version, the bundle is read, and a missing bundle or key
        // throws MissingResourceException instead of returning null.
        return version != null ? version : ResourceBundle.getBundle("com.cyvorix.hotel.version").getString("version");
    }
    
    public static String getLangString(String _key){
        // An unknown key throws MissingResourceException.
        return appBundle.getString(_key);
    }
    
    /**
     * Only a count of exactly 1 takes the singular key, so 0 and 3 both take the plural; 3 gives
     * "3 " followed by the uppercased plural text.
     */
    public static void setCountLabel(Label _lbl, int _count){
        _lbl.setText(String.format("%d %s", _count,
                _count == 1 ? getLangString("lbl_registro"): getLangString("lbl_registros")).toUpperCase());
    }
    
    /**
     * Pattern #,##0.00 with DecimalFormat's default HALF_EVEN rounding and default-locale symbols:
     * 1234.5 gives 1,234.50 and 0.125 gives 0.12 under comma grouping.
     */
    public static String getSTNumberFormat(BigDecimal _value) {
        if (standardNumberFormat == null) {
            standardNumberFormat = new DecimalFormat("#,##0.00");
        }
        return standardNumberFormat.format(_value);
    }
    
    /**
     * Uses the same shared formatter as the BigDecimal overload.
     */
    public static String getSTNumberFormat(double _value) {
        if (standardNumberFormat == null) {
            standardNumberFormat = new DecimalFormat("#,##0.00");
        }
        return standardNumberFormat.format(_value);
    }
    
    /**
     * No decimals, grouping only: 1234567 gives 1,234,567 under a comma-grouping locale.
     */
    public static String getSTIntegerFormat(int _value) {
        if (standardIntNumberFormat == null) {
            standardIntNumberFormat = new DecimalFormat("#,##0");
        }
        return standardIntNumberFormat.format(_value);
    }
    
    /**
     * Medium date and medium time in appBundle's locale; the date must not be null.
     */
    public static String getSTDateTime(Date _date){
        if (standardDateTimeFormat == null){
            standardDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM, appBundle.getLocale());
        }
        return standardDateTimeFormat.format(_date);
    }
    
    /**
     * Full month name, two-digit day and four-digit year, in the order the pattern gives.
     */
    public static String getSTShortDate(Date _date){
        if (standardShortDateFormat == null){
            standardShortDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        }
        return standardShortDateFormat.format(_date);
    }
    
    /**
     * Full weekday name followed by the two-digit day of the month.
     */
    public static String getSTWeekday(Date _date){
        if (standardWeekdayFormat == null){
            standardWeekdayFormat = new SimpleDateFormat("EEEE dd");
        }
        return standardWeekdayFormat.format(_date);
    }
        
    /**
     * The whole string must match: an optional sign, digits, then optionally a dot and at least
     * one digit. "-12.5" and "+3" pass; "12.", ".5", "1,000" and "" fail. A null argument throws.
     */
    public static boolean isNumeric(String _expression) {
        return _expression.matches("(-|\\+)?[0-9]+(\\.[0-9]+)?");
    }
    
    public static String getEvenRowBackgroundStyle(){
        return  "-fx-background-color: #fefefe;";
    }
    
    /**
     * Only even indexes get the background, index 0 included; nodes at odd indexes are left with
     * the style they already have.
     */
    public static void setEvenRowBackgroundStyle(int _index, Node _node){
        if (_index % 2 == 0){
            _node.setStyle(getEvenRowBackgroundStyle());
        }
    }
    
    /**
     * Each channel from 0.0 to 1.0 is scaled to 255 and truncated, then written as two uppercase
     * hex digits, and opacity is dropped; a channel of 0.5 gives 127, written 7F.
     */
    public static String toRGBCode( Color color )
    {
        return String.format( "#%02X%02X%02X",
            (int)( color.getRed() * 255 ),
            (int)( color.getGreen() * 255 ),
            (int)( color.getBlue() * 255 ) );
    }
    
    /**
     * Returns an empty string when the file is missing, after creating it empty, or cannot be
     * read. Returns null when the file loads but has no such key, since Properties.getProperty
     * gives null then.
     */
    public static String readProperty(String _key){
        String value = "";
        Properties props = new Properties();
        try (FileInputStream is = new FileInputStream(appPropertiesFilename)) {
            props.load(is);
            is.close();
        }
        catch (FileNotFoundException ex) {
            // Create an empty properties file on first use
            try (FileOutputStream os = new FileOutputStream(appPropertiesFilename)) {
                os.close();
            }
            catch (IOException ex1) {
                Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex1);
            }
            return value;
        }
        catch (IOException ex) {
            Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
            return value;
        }

        value = props.getProperty(_key);
        return value;
    }
    
    /**
     * Loads all existing keys, sets one, and stores the whole set back; an IOException is only
     * logged and the caller gets no signal.
     */
    public static void writeProperty(String _key, String _value){
        // Must run before the FileOutputStream below opens, because opening it truncates the file
        // and the existing keys would be read back empty.
        Properties prop = getReadableProperties();
        try (FileOutputStream str = new FileOutputStream(appPropertiesFilename)) {
            prop.setProperty(_key, _value);
            // Properties.store writes the comment line and a timestamp line before the keys, and
            // the key order in the file is not kept between writes.
            prop.store(str, "E.S.L.Y.Hotel");
            str.close();
        } catch (IOException ex) {
            Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Never returns null. A missing file gives an empty Properties after creating the file, and an
     * unreadable one gives an empty Properties after logging.
     */
    public static Properties getReadableProperties(){
        Properties props = new Properties();
        try (FileInputStream is = new FileInputStream(appPropertiesFilename)) {
            props.load(is);
            is.close();
        }
        catch (FileNotFoundException ex) {
            // Create an empty properties file on first use
            try (FileOutputStream os = new FileOutputStream(appPropertiesFilename)) {
                os.close();
            }
            catch (IOException ex1) {
                Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
        catch (IOException ex) {
            Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return props;
    }
    
    /**
     * Same read-then-rewrite order as writeProperty. Returns true only after store completed; a
     * failure to open or write is logged and gives false.
     */
    public static boolean writeConnectionString(ConnectionString _cs){
        boolean returnValue = false;
        Properties prop = getReadableProperties();
        try (FileOutputStream str = new FileOutputStream(appPropertiesFilename)) {
            prop.setProperty("server", _cs.server);
            prop.setProperty("port", String.valueOf(_cs.port));
            // ssl is kept as the text 1 or 0. A null value in any string field would make
            // setProperty throw, since Properties rejects null values.
            prop.setProperty("ssl", _cs.ssl ? "1" : "0");
            prop.setProperty("username", _cs.username);
            prop.setProperty("password", _cs.password);
            prop.setProperty("database", _cs.database);
            prop.store(str, "E.S.L.Y.Hotel");
            str.close();
            returnValue = true;
        } catch (IOException ex) {
            Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }
    
    /**
     * Builds a fresh list of permission codes and localized labels on every call, in display
     * order, not code order. Each group header carries the bare group label, and each entry under
     * it carries " -  group \ item", indented by the leading space and dash. The doubled backslash
     * in the Java literal produces one backslash.
     */
    public static List<ListItem> getPermisos(){
        List<ListItem> permisos = new ArrayList<>();
        
        // Code 102 is indented like a child entry but no header entry comes before it.
        permisos.add(new ListItem(102, String.format(" -  %s \\ %s", appBundle.getString("lbl_inicio"), appBundle.getString("mnu_consola"))));
        permisos.add(new ListItem(200, appBundle.getString("mnu_operaciones")));
        permisos.add(new ListItem(201, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("lbl_resumen"))));
        permisos.add(new ListItem(202, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("mnu_nueva_entrada"))));
        // 215 is placed right after 202, so the list order here does not follow the codes.
        permisos.add(new ListItem(215, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("mnu_permitir_cambiar_tarifa"))));
        permisos.add(new ListItem(210, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("mnu_limpieza"))));
        permisos.add(new ListItem(203, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("mnu_eliminar_estadia"))));
        permisos.add(new ListItem(214, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("mnu_facturas_estadia"))));
        permisos.add(new ListItem(204, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("mnu_ventas"))));
        permisos.add(new ListItem(205, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("mnu_pagos"))));
        permisos.add(new ListItem(206, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("mnu_cambiar_habitacion"))));
        permisos.add(new ListItem(207, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("mnu_extender_estadia"))));
        permisos.add(new ListItem(208, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("mnu_cerrar_estadia"))));
        permisos.add(new ListItem(209, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("mnu_restaurar_estadia"))));
        permisos.add(new ListItem(211, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("mnu_registrar_facturas"))));
        permisos.add(new ListItem(212, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("mnu_eliminar_facturas"))));
        permisos.add(new ListItem(213, String.format(" -  %s \\ %s", appBundle.getString("mnu_operaciones"), appBundle.getString("mnu_registrar_ventas"))));
        permisos.add(new ListItem(300, appBundle.getString("mnu_reservaciones")));
        permisos.add(new ListItem(304, String.format(" -  %s \\ %s", appBundle.getString("mnu_reservaciones"), appBundle.getString("lbl_resumen"))));
        permisos.add(new ListItem(307, String.format(" -  %s \\ %s", appBundle.getString("mnu_reservaciones"), appBundle.getString("mnu_disponibilidad"))));
        permisos.add(new ListItem(301, String.format(" -  %s \\ %s", appBundle.getString("mnu_reservaciones"), appBundle.getString("mnu_nueva"))));
        permisos.add(new ListItem(302, String.format(" -  %s \\ %s", appBundle.getString("mnu_reservaciones"), appBundle.getString("mnu_confirmar_anular"))));
        permisos.add(new ListItem(303, String.format(" -  %s \\ %s", appBundle.getString("mnu_reservaciones"), appBundle.getString("mnu_modificar_reservacion"))));
        permisos.add(new ListItem(306, String.format(" -  %s \\ %s", appBundle.getString("mnu_reservaciones"), appBundle.getString("mnu_pagos"))));
        permisos.add(new ListItem(305, String.format(" -  %s \\ %s", appBundle.getString("mnu_reservaciones"), appBundle.getString("btn_delete"))));
        permisos.add(new ListItem(308, String.format(" -  %s \\ %s", appBundle.getString("mnu_reservaciones"), appBundle.getString("mnu_permitir_cambiar_tarifa"))));
        permisos.add(new ListItem(700, appBundle.getString("mnu_gestion")));
        permisos.add(new ListItem(701, String.format(" -  %s \\ %s", appBundle.getString("mnu_gestion"), appBundle.getString("lbl_resumen"))));
        permisos.add(new ListItem(702, String.format(" -  %s \\ %s", appBundle.getString("mnu_gestion"), appBundle.getString("mnu_cuentas_cobrar"))));
        permisos.add(new ListItem(703, String.format(" -  %s \\ %s", appBundle.getString("mnu_gestion"), appBundle.getString("mnu_notas_debito"))));
        permisos.add(new ListItem(704, String.format(" -  %s \\ %s", appBundle.getString("mnu_gestion"), appBundle.getString("mnu_notas_credito"))));
        permisos.add(new ListItem(800, appBundle.getString("mnu_restaurante")));
        permisos.add(new ListItem(801, String.format(" -  %s \\ %s", appBundle.getString("mnu_restaurante"), appBundle.getString("lbl_resumen"))));
        permisos.add(new ListItem(802, String.format(" -  %s \\ %s", appBundle.getString("mnu_restaurante"), appBundle.getString("mnu_ordenes"))));
        permisos.add(new ListItem(803, String.format(" -  %s \\ %s", appBundle.getString("mnu_restaurante"), appBundle.getString("mnu_cocina"))));
        permisos.add(new ListItem(804, String.format(" -  %s \\ %s", appBundle.getString("mnu_restaurante"), appBundle.getString("mnu_mis_ordenes"))));
        permisos.add(new ListItem(500, appBundle.getString("mnu_reportes")));
        permisos.add(new ListItem(501, String.format(" -  %s \\ %s", appBundle.getString("mnu_reportes"), appBundle.getString("mnu_situacion_actual"))));
        permisos.add(new ListItem(502, String.format(" -  %s \\ %s", appBundle.getString("mnu_reportes"), appBundle.getString("mnu_ventas"))));
        permisos.add(new ListItem(503, String.format(" -  %s \\ %s", appBundle.getString("mnu_reportes"), appBundle.getString("mnu_pagos"))));
        permisos.add(new ListItem(504, String.format(" -  %s \\ %s", appBundle.getString("mnu_reportes"), appBundle.getString("mnu_ocupacion_mensual"))));
        permisos.add(new ListItem(505, String.format(" -  %s \\ %s", appBundle.getString("mnu_reportes"), appBundle.getString("mnu_egresos"))));
        permisos.add(new ListItem(506, String.format(" -  %s \\ %s", appBundle.getString("mnu_reportes"), appBundle.getString("mnu_libro_huespedes"))));
        permisos.add(new ListItem(600, appBundle.getString("lbl_otros")));
        permisos.add(new ListItem(601, String.format(" -  %s \\ %s", appBundle.getString("lbl_otros"), appBundle.getString("lbl_huespedes"))));
        permisos.add(new ListItem(602, String.format(" -  %s \\ %s", appBundle.getString("lbl_otros"), appBundle.getString("mnu_cajas"))));
        permisos.add(new ListItem(603, String.format(" -  %s \\ %s", appBundle.getString("lbl_otros"), appBundle.getString("mnu_punto_venta"))));
        permisos.add(new ListItem(604, String.format(" -  %s \\ %s", appBundle.getString("lbl_otros"), appBundle.getString("mnu_facturacion"))));
        permisos.add(new ListItem(605, String.format(" -  %s \\ %s", appBundle.getString("lbl_otros"), appBundle.getString("mnu_inventario"))));        
        permisos.add(new ListItem(1000, appBundle.getString("mnu_estructura")));
        permisos.add(new ListItem(1004, String.format(" -  %s \\ %s", appBundle.getString("mnu_estructura"), appBundle.getString("mnu_caracteristicas"))));       
        permisos.add(new ListItem(1001, String.format(" -  %s \\ %s", appBundle.getString("mnu_estructura"), appBundle.getString("mnu_ubicaciones"))));
        permisos.add(new ListItem(1003, String.format(" -  %s \\ %s", appBundle.getString("mnu_estructura"), appBundle.getString("mnu_tipos_habitacion"))));
        permisos.add(new ListItem(1002, String.format(" -  %s \\ %s", appBundle.getString("mnu_estructura"), appBundle.getString("mnu_habitaciones"))));
        permisos.add(new ListItem(2000, appBundle.getString("mnu_tarifas")));
        permisos.add(new ListItem(2001, String.format(" -  %s \\ %s", appBundle.getString("mnu_tarifas"), appBundle.getString("mnu_temporadas"))));
        permisos.add(new ListItem(2002, String.format(" -  %s \\ %s", appBundle.getString("mnu_tarifas"), appBundle.getString("mnu_servicios"))));
        permisos.add(new ListItem(2003, String.format(" -  %s \\ %s", appBundle.getString("mnu_tarifas"), appBundle.getString("mnu_tarifas"))));
        // This header shares its label with 700, and 6000 shares one with 800, so only the codes
        // tell these groups apart.
        permisos.add(new ListItem(4000, appBundle.getString("mnu_gestion")));
        permisos.add(new ListItem(4001, String.format(" -  %s \\ %s", appBundle.getString("mnu_gestion"), appBundle.getString("mnu_clientes"))));
        permisos.add(new ListItem(4002, String.format(" -  %s \\ %s", appBundle.getString("mnu_gestion"), appBundle.getString("mnu_bancos"))));
        permisos.add(new ListItem(4003, String.format(" -  %s \\ %s", appBundle.getString("mnu_gestion"), appBundle.getString("mnu_tarjetas"))));
        permisos.add(new ListItem(4005, String.format(" -  %s \\ %s", appBundle.getString("mnu_gestion"), appBundle.getString("mnu_monedas"))));
        permisos.add(new ListItem(4004, String.format(" -  %s \\ %s", appBundle.getString("mnu_gestion"), appBundle.getString("mnu_cajas"))));
        permisos.add(new ListItem(4006, String.format(" -  %s \\ %s", appBundle.getString("mnu_gestion"), appBundle.getString("mnu_tipos_egreso"))));
        permisos.add(new ListItem(4008, String.format(" -  %s \\ %s", appBundle.getString("mnu_gestion"), appBundle.getString("mnu_impuestos"))));
        permisos.add(new ListItem(5000, appBundle.getString("mnu_productos")));
        permisos.add(new ListItem(5001, String.format(" -  %s \\ %s", appBundle.getString("mnu_productos"), appBundle.getString("mnu_tipos_producto"))));
        permisos.add(new ListItem(5002, String.format(" -  %s \\ %s", appBundle.getString("mnu_productos"), appBundle.getString("mnu_productos_servicios"))));
        permisos.add(new ListItem(5003, String.format(" -  %s \\ %s", appBundle.getString("mnu_productos"), appBundle.getString("mnu_entradas_producto"))));
        permisos.add(new ListItem(6000, appBundle.getString("mnu_restaurante")));
        permisos.add(new ListItem(6001, String.format(" -  %s \\ %s", appBundle.getString("mnu_restaurante"), appBundle.getString("mnu_mesas"))));      
        // From here on, labels have no indent and no header entry, only "system \ item".
        permisos.add(new ListItem(3002, String.format("%s \\ %s", appBundle.getString("lbl_sistema"), appBundle.getString("lbl_niveles"))));
        permisos.add(new ListItem(3003, String.format("%s \\ %s", appBundle.getString("lbl_sistema"), appBundle.getString("mnu_usuarios"))));      
        permisos.add(new ListItem(3006, String.format("%s \\ %s", appBundle.getString("lbl_sistema"), appBundle.getString("mnu_valores"))));      
        permisos.add(new ListItem(3007, String.format("%s \\ %s", appBundle.getString("lbl_sistema"), appBundle.getString("mnu_resetear"))));      
        
        return permisos;
    }
    
    
    /**
     * While it runs, the field's id is set to required-field for styling. Six 50 ms cycles with
     * auto-reverse move it from 0 to 10 and back three times, about 300 ms. After that the id is
     * set to null, replacing whatever id the field had before, and focus is requested if asked.
     */
    public static void shakeRequiredTextField(TextField _field, boolean _focusOnEnd){
        _field.setId("required-field");
       
        TranslateTransition shake = new TranslateTransition(new Duration(50), _field);
        shake.setCycleCount(6);
        shake.setFromX(0.0);
        shake.setToX(10);
        shake.setAutoReverse(true);
        // Runs when the animation reaches its end; the id is restored and focus moved only at that
        // point, not when play is called.
        shake.setOnFinished(event -> {
                _field.setId(null);
                if (_focusOnEnd){
                    _field.requestFocus();
                }
        });
        shake.play();
    }
    
    /**
     * Same animation, id handling and optional refocus as shakeRequiredTextField, applied to a
     * combo box.
     */
    public static void shakeRequiredComboBox(ComboBox _field, boolean _focusOnEnd){
        _field.setId("required-field");

        TranslateTransition shake = new TranslateTransition(new Duration(50), _field);
        shake.setCycleCount(6);
        shake.setFromX(0.0);
        shake.setToX(10);
        shake.setAutoReverse(true);
        shake.setOnFinished(event -> {
                _field.setId(null);
                if (_focusOnEnd){
                    _field.requestFocus();
                }

        });
        shake.play();
    }
    
    // Whole days between the dates; at least one night, and a remainder of 12 hours or more counts as another night
    public static int getNochesFromInterval(Date _desde, Date _hasta){
        long diff = _hasta.getTime() - _desde.getTime();
        // toHours truncates toward zero, so 35 hours 59 minutes counts as 35 hours.
        long horas = TimeUnit.MILLISECONDS.toHours(diff);
        // horas / 24 is already integer division, so the floor does not change the result: 35
        // hours gives 1 day with 11 hours left over.
        int dias = (int)Math.floor(horas / 24);
        horas -= dias * 24;
        // Intervals under 24 hours, same-moment and reversed ones all give one night: 5 hours
        // gives 1, and -30 hours gives dias -1, which becomes 1.
        if (dias <= 0){
            dias = 1;
        }
        else{
            // Only reached after at least one whole day: 36 hours is 1 day plus 12, giving 2,
            // while 35 hours stays 1.
            if (horas >= 12) dias += 1;
        }
        return dias;
    }
    
    /**
     * Whole hours, truncated toward zero; the result is negative when _hasta is earlier than
     * _desde.
     */
    public static long getHorasFromInterval(Date _desde, Date _hasta){
        long diff = _hasta.getTime() - _desde.getTime();
        return TimeUnit.MILLISECONDS.toHours(diff);
    }
    
    /**
     * Counts whole 24-hour spans of elapsed time, not calendar days: 47 hours gives 1, and a
     * reversed interval gives a negative value.
     */
    public static long getDiasFromInterval(Date _desde, Date _hasta){
        long diff = _hasta.getTime() - _desde.getTime();
        return TimeUnit.MILLISECONDS.toDays(diff);
    }
    
    /**
     * Forwards to the static footer handler so views can reach it through this class; _type and
     * millis are passed unchanged.
     */
    public static void showFooterMessage(String _message, int _type, boolean _isResourceKey, int millis){
        EslyHotel.showFooterMessage(_message, _type, _isResourceKey, millis);
    }
    
    public static void showFooterMessage(String _message, int _type, boolean _isResourceKey){
        // 3500 ms is the display time used when the caller gives none.
        EslyHotel.showFooterMessage(_message, _type, _isResourceKey, 3500);
    }
    
    /**
     * Only shows the box through the wrapper; this method returns no answer.
     */
    public static void showConfirmBox(String _question){
        EslyHotel.wrapper.showConfirmBox(_question);
    }
    
    public static void historyGoBack(){
        EslyHotel.wrapper.historyGoBack();
    }
    
    /**
     * The node serves as both root and controller, so the FXML must use fx:root of a compatible
     * type, and its fx:id fields and handlers must be on the node's class. The path resolves
     * relative to that class. Returns false after logging an IOException.
     */
    public static boolean loadFXML(Node _node, String _fxmlPath){
        boolean returnValue = false;
        FXMLLoader loader = new FXMLLoader(_node.getClass().getResource(_fxmlPath), appBundle);
        loader.setRoot(_node);
        loader.setController(_node);
        try {
            loader.load();
            returnValue = true;
        } catch (IOException ex) {
            Logger.getLogger(Node.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }
    
    /**
     * With no setRoot, the FXML builds its own top element, which is returned and not added to
     * _node. _node still receives the injected fields as controller. The result is null when
     * loading throws an IOException.
     */
    public static Node getNodeFromFXMLNoRoot(Node _node, String _fxmlPath){
        Node returnValue = null;
        FXMLLoader loader = new FXMLLoader(_node.getClass().getResource(_fxmlPath), appBundle);
        loader.setController(_node);
        try {  
            returnValue = loader.load();
        } catch (IOException ex) {
            Logger.getLogger(Node.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }
    
    /**
     * Like loadFXML but returns what load gives back, which with setRoot is the root object, and
     * null after an IOException.
     */
    public static Node getNodeFromFXML(Node _node, String _fxmlPath){
        Node returnValue = null;
        FXMLLoader loader = new FXMLLoader(_node.getClass().getResource(_fxmlPath), appBundle);
        loader.setRoot(_node);
        loader.setController(_node);
        try {  
            returnValue = loader.load();
        } catch (IOException ex) {
            Logger.getLogger(Node.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnValue;
    }

    /**
     * Passes the item's register and edit stamps to setLabelAuthData, so neither date may be null.
     */
    public static void setTableItemAuthData(Label _dateLabel, TableItem _item){
        setLabelAuthData(_dateLabel, _item.fechaRegistro, _item.loginRegistro, _item.fechaEdicion, _item.loginEdicion);
    }
    
    public static void setLabelAuthData(Label _dateLabel, Date _fechaRegistro, String _loginRegistro, Date _fechaEdicion, String _loginEdicion){
        // Two lines, the register stamp and then the edit stamp, each a formatted date and a login
        // separated by two spaces.
        _dateLabel.setText(String.format("%s  %s\r\n%s  %s", Util.getSTDateTime(_fechaRegistro), _loginRegistro, Util.getSTDateTime(_fechaEdicion), _loginEdicion));
    }
    
    public static void setLabelRegData(Label _dateLabel, Date _fechaRegistro, String _loginRegistro){
        _dateLabel.setText(String.format("%s  %s", Util.getSTDateTime(_fechaRegistro), _loginRegistro));
    }
    
    /**
     * Any code other than 1 or 2, including 0 and negatives, falls to the lbl_tipo_doc_otro text.
     */
    public static String getNombreTipoDocumento(int _tipoDoc){
        switch(_tipoDoc){
            case 1:
                return Util.getLangString("lbl_tipo_doc_cedula_id");
            case 2:
                return Util.getLangString("lbl_tipo_doc_pasaporte");
            default:
                return Util.getLangString("lbl_tipo_doc_otro");
        }
    }
    
    /**
     * Codes 1 to 3 have their own keys; every other code, 4 included, falls to lbl_inactiva.
     */
    public static String getNombreHabitacionStatus(int _codstatus){
        switch(_codstatus){
            case 1:
                return Util.getLangString("lbl_disponible");
            case 2:
                return Util.getLangString("lbl_ocupada");
            case 3:
                return Util.getLangString("lbl_requiere_limpieza");
            default:
                return Util.getLangString("lbl_inactiva");
        }
    }
    
    /**
     * Appends to the given list without clearing it; codes 1 to 4 cover the three named statuses
     * plus the default branch as code 4.
     */
    public static void getHabitacionStatusList(List<ListItem> _array){
        for (int i = 1; i <= 4; i++) {
            _array.add(new ListItem(i, getNombreHabitacionStatus(i)));
        }
    }
    
    /**
     * Codes 1 to 4 are named, and any other value falls to lbl_pago_otro.
     */
    public static String getNombreTipoPago(int _tipoPago){
        switch(_tipoPago){
            case 1:
                return Util.getLangString("lbl_pago_efectivo");
            case 2:
                return Util.getLangString("lbl_pago_debito");
            case 3:
                return Util.getLangString("lbl_pago_cheque");
            case 4:
                return Util.getLangString("lbl_pago_credito");
            default:
                return Util.getLangString("lbl_pago_otro");
        }
    }
    
    /**
     * Only 1 gives the per-room text; every other value, 0 included, gives the per-person text.
     */
    public static String getNombreTipoTarifa(int _tipoTarifa){
        if (_tipoTarifa == 1){
            return Util.getLangString("item_habitacion_noche");
        }
        else{
            return Util.getLangString("item_persona_noche");
        }
    }
    
    /**
     * The status, origin and order helpers below follow the same rule: the listed codes get their
     * own key, and any other value takes the default branch's key.
     */
    public static String getNombreStatusFactura(int _status){
        switch(_status){
            case 1:
                return Util.getLangString("lbl_status_fac_pendiente");
            case 2:
                return Util.getLangString("lbl_status_fac_pagada");
            default:
                return Util.getLangString("lbl_status_fac_anulada");
        }
    }
    
    public static String getNombreOrigenPago(int _origenPago){
        switch(_origenPago){
            case 1:
                return Util.getLangString("lbl_reservacion");
            case 2:
                return Util.getLangString("lbl_estadia");
            default:
                return Util.getLangString("lbl_otro");
        }
    }
    
    public static String getNombreStatusOrden(int _codStatus){
        switch(_codStatus){
            case 1:
                return Util.getLangString("lbl_status_rest_pendiente");
            case 2:
                return Util.getLangString("lbl_status_rest_cerrada");
            default:
                return Util.getLangString("lbl_status_rest_anulada");
        }
    }
    
    /**
     * Codes 1 to 3 are named; any other value falls to lbl_status_rest_anulado.
     */
    public static String getNombreStatusOrdenProducto(int _codStatus){
        switch(_codStatus){
            case 1:
                return Util.getLangString("lbl_status_res_pendiente");
            case 2:
                return Util.getLangString("lbl_status_rest_preparado");
            case 3:
                return Util.getLangString("lbl_status_rest_despachado");
            default:
                return Util.getLangString("lbl_status_rest_anulado");
        }
    }
    
    // Parses an "r,g,b" string
    public static Color parseHotelColor(String _color){
        // Pattern.quote makes the comma literal. Parts are not trimmed, so "10, 20, 30" fails in
        // parseInt on the spaces. Fewer than three parts or a value outside 0–255 throws, and
        // parts after the third are ignored.
        String[] comps = _color.split(Pattern.quote(","));
        return Color.rgb(Integer.parseInt(comps[0]), Integer.parseInt(comps[1]), Integer.parseInt(comps[2]));
    }
    
    
    /**
     * The name a picture takes in the image folder: its own, or, when a different picture already
     * holds that name there, the first free one of 1_name, 2_name... A file of the same content
     * under that name is taken as the same picture.
     */
    public static String getImageFilename(File _source) {
        String filename = _source.getName();
        File fileInImagePath = new File(data.getFilenameInImagePath(filename));
        try {
            // Files.mismatch returns -1 for identical content, which ends the loop and reuses that
            // name. If pic.png and 1_pic.png both exist with different content, the result is
            // 2_pic.png. The counter always prefixes the source's own name, so prefixes never
            // stack.
            for (int i = 1; fileInImagePath.exists() && Files.mismatch(_source.toPath(), fileInImagePath.toPath()) != -1; i++) {
                filename = i + "_" + _source.getName();
                fileInImagePath = new File(data.getFilenameInImagePath(filename));
            }
        } catch (IOException ex) {
            // After a read error the name reached so far is returned.
            Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
        }
        return filename;
    }

    /**
     * Copies in 1024-byte chunks and returns true only when both streams closed without error.
     * Every failure stores its localized message in _error and returns false, so _error must be
     * non-null whenever a failure can occur. The destination is created or truncated, and a
     * failure during the copy leaves a partial file.
     */
    public static boolean copyFile(File _origen, File _destino, HotelException _error){
        InputStream is = null;
        OutputStream out;

        try {
            is = new FileInputStream(_origen.getAbsolutePath());
        } catch (FileNotFoundException ex) {
            _error.errorDescription = ex.getLocalizedMessage();
        }

        // is stays null only when opening the source failed above.
        if (is == null){
            return false;
        }

        try {
            out = new FileOutputStream(_destino.getAbsolutePath());
        } catch (FileNotFoundException ex) {
             _error.errorDescription = ex.getLocalizedMessage();
             // The source is already open at this point, so it is closed before returning.
             try {
                 is.close();
             } catch (IOException ex1) {
                 _error.errorDescription = ex1.getLocalizedMessage();
             }
             return false;
        }

        byte[] buffer = new byte[1024];
        int read;

        do{
            try {
                read = is.read(buffer);
                if (read != -1) {
                    // Writes exactly the count just read, since the last chunk is usually shorter
                    // than the buffer.
                    out.write(buffer, 0, read);
                }
            } catch (IOException ex) {
                _error.errorDescription = ex.getLocalizedMessage();
                // Both streams are closed before reporting failure; an error while closing
                // replaces the read or write message in _error.
                try {
                    is.close();
                    out.close();
                } catch (IOException ex1) {
                   _error.errorDescription = ex1.getLocalizedMessage();
                }
                return false;
            }
        } while (read != -1);

        // A failure while closing still counts as a failed copy.
        try {
            is.close();
            out.close();
            return true;
        } catch (IOException ex) {
            _error.errorDescription = ex.getLocalizedMessage();
        }
        return false;
    }
    
    /**
     * Selects the first item whose codigo matches and stops there; with no match the current
     * selection is left unchanged. The raw ComboBox means its items must be ListItem, or the loop
     * throws ClassCastException.
     */
    public static void selectListItemInComboBox(ComboBox _combo, int _codigo){
        List<ListItem> items = _combo.getItems();
        for (int i = 0; i < items.size(); i++){
            if (items.get(i).codigo == _codigo){
                _combo.getSelectionModel().select(i);
                break;
            }
        }
    }
    
    /**
     * Loads a file URL scaled to _prefWidth with its ratio kept and smoothing on, and stores the
     * File in the view's user data. The catch covers only exceptions thrown by the constructor,
     * such as an invalid URL; a file that fails to load still yields an Image, which then reports
     * the failure through its error property.
     */
    public static void loadImage(File _fullPath, ImageView _view, int _prefWidth){
        String filename = String.format("file:%s", _fullPath.getAbsolutePath());
        try{
            // A height of 0 with preserveRatio lets the height follow from the requested width; a
            // width of 0 keeps the picture's own size.
            Image img = new Image(filename, _prefWidth, 0, true, true);
            _view.setImage(img);
            _view.setUserData(_fullPath);
        }
        catch(NullPointerException | IllegalArgumentException ex){}
    }
    
    /**
     * Same as the overload below, with _useWidthInDefault set to true.
     */
    public static void loadImageFromImagePath(String _filename, ImageView _view, int _prefWidth, String _defaultImageName, int _defaultPrefWidth){
        _view.setImage(getImageFromImagePath(_filename, _prefWidth, _defaultImageName, _defaultPrefWidth, true));
    }
    
    public static void loadImageFromImagePath(String _filename, ImageView _view, int _prefWidth, String _defaultImageName, int _defaultPrefWidth, boolean _useWidthInDefault){
        _view.setImage(getImageFromImagePath(_filename, _prefWidth, _defaultImageName, _defaultPrefWidth, _useWidthInDefault));
    }
    
    /**
     * An empty name gives the default resource, or null when that is empty too. Otherwise a file:
     * URL is built from the image folder path. The default replaces it only when the Image
     * constructor throws, so a missing file gives an Image in error state rather than the default.
     */
    public static Image getImageFromImagePath(String _filename, int _prefWidth, String _defaultImageName, int _defaultPrefWidth, boolean _useWidthInDefault){       
        Image img = null;
        if (_filename.length() == 0){
            if (_defaultImageName.length() == 0){
                return null;
            }
            
            // The default is scaled to _defaultPrefWidth only when asked; otherwise width 0 keeps
            // its natural size, and smoothing is off for defaults.
            return new Image(_defaultImageName, _useWidthInDefault ? _defaultPrefWidth : 0, 0, true, false);
        }
       
        StringBuilder fullPath = new StringBuilder();
        fullPath.append("file:");
        fullPath.append(data.getFilenameInImagePath(_filename));
        
        
        try{
            // _prefWidth 0 keeps the file's own width.
            img = new Image(fullPath.toString(), _prefWidth, 0, true, true);
        }
        catch(NullPointerException | IllegalArgumentException ex){
            if (_defaultImageName.length() == 0){
                img = null;
            }
            else{
                img = new Image(_defaultImageName, _useWidthInDefault ? _defaultPrefWidth : 0, 0, true, false);
            }
        }
        return img;
    }
    
    /**
     * Sets both the current date and time. The other setCalendarTo* helpers only change fields, so
     * calling this first makes them start from now.
     */
    public static void setCalendarToToday(){
        calendar.setTime(new java.util.Date());
    }
    
    /**
     * Moves to day 1 of the calendar's current month at 00:00:00. Milliseconds are not set, so
     * getTime can still carry the sub-second part from before.
     */
    public static void setCalendarToFirstDay(){
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }
    
    public static void setCalendarToFirstHour(){
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }
    
    /**
     * Moves to 23:59:59 on the same day, with milliseconds left as they were.
     */
    public static void setCalendarToLastHour(){
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
    }
    
    /**
     * Appends a caption label with id detailLabel and then a plain value label, so each pair
     * stacks vertically in call order.
     */
    public static void addProperty(String _propertyText, String _valueText, VBox _vbox){
        Label lbl = new Label();
        lbl.setId("detailLabel");
        lbl.setText(_propertyText);
        _vbox.getChildren().add(lbl);

        Label val = new Label();
        val.setText(_valueText);
        _vbox.getChildren().add(val);
    }
    
    /**
     * Each call appends a RowConstraints and uses its index as the row. Rows therefore follow call
     * order, and a grid with preset constraints starts after them. Column 0 holds the wrapping
     * caption and column 1 the right-aligned value. A null style leaves the value's style
     * unchanged.
     */
    public static void addGridProperty(String _propertyText, String _valueText, String _valueStyleText, GridPane _grid){
        RowConstraints r = new RowConstraints();
        _grid.getRowConstraints().add(r);
        int row = _grid.getRowConstraints().size() - 1;

        Label lbl = new Label();
        lbl.setId("detailLabel");
        lbl.setWrapText(true);
        lbl.setText(_propertyText);
        GridPane.setValignment(lbl, VPos.TOP);
        GridPane.setConstraints(lbl, 0, row);

        Label val = new Label();
        if (_valueStyleText != null){
            val.setStyle(_valueStyleText);
        }
        // A 10 px minimum width lets the value column shrink below its text width, so the wrapped
        // text can break.
        val.setMinWidth(10);
        val.setWrapText(true);
        val.setText(_valueText);
        val.setTextAlignment(TextAlignment.RIGHT);
        GridPane.setHalignment(val, HPos.RIGHT);
        GridPane.setValignment(val, VPos.TOP);
        GridPane.setConstraints(val, 1, row);

        _grid.getChildren().addAll(lbl, val);
    }
    
    public static void addGridProperty(String _propertyText, String _valueText, GridPane _grid){
        addGridProperty(_propertyText, _valueText, null, _grid);
    }
    
    /**
     * Image in column 0, title and subtitle stacked right-aligned in column 1. _prefWidth also
     * serves as the default image's width, applied only when _useDefaultWidth is true.
     */
    public static void addGridPictureTitleProperty(String _filename, String _defaultImage, int _prefWidth, boolean _useDefaultWidth, String _titleText, String _subtitleText, GridPane _grid){
        RowConstraints r = new RowConstraints();
        _grid.getRowConstraints().add(r);
        int row = _grid.getRowConstraints().size() - 1;

        ImageView img = new ImageView();
        img.setPreserveRatio(true);
        img.setImage(Util.getImageFromImagePath(_filename, _prefWidth, _defaultImage, _prefWidth, _useDefaultWidth));
        GridPane.setValignment(img, VPos.TOP);
        GridPane.setHalignment(img, HPos.LEFT);
        GridPane.setConstraints(img, 0, row);

        VBox vbox = new VBox();
        vbox.setSpacing(5);
        vbox.setAlignment(Pos.CENTER_RIGHT);
        
        Label lblTitle = new Label();
        lblTitle.setWrapText(true);
        lblTitle.setId("boldLabel");
        lblTitle.setText(_titleText);
        lblTitle.setTextAlignment(TextAlignment.RIGHT);     
        vbox.getChildren().add(lblTitle);
        
        Label lblSubtitle = new Label();
        lblSubtitle.setWrapText(true);
        lblSubtitle.setText(_subtitleText);
        lblSubtitle.setTextAlignment(TextAlignment.RIGHT);
        vbox.getChildren().add(lblSubtitle);
        
        GridPane.setHalignment(vbox, HPos.RIGHT);
        GridPane.setValignment(vbox, VPos.TOP);
        GridPane.setConstraints(vbox, 1, row);

        _grid.getChildren().addAll(img, vbox);
    }
    
    /**
     * Fills only column 1 of the new row, leaving column 0 empty; the date must not be null.
     */
    public static void addGridRegProperty(Date _fechaRegistro, String _loginRegistro, GridPane _grid){
        RowConstraints r = new RowConstraints();
        _grid.getRowConstraints().add(r);
        int row = _grid.getRowConstraints().size() - 1;
        
        Label val = new Label();
        val.setId("dateLabel");
        val.setWrapText(true);
        setLabelRegData(val, _fechaRegistro, _loginRegistro);
        val.setTextAlignment(TextAlignment.RIGHT);
        GridPane.setHalignment(val, HPos.RIGHT);
        GridPane.setValignment(val, VPos.TOP);
        GridPane.setConstraints(val, 1, row);
        
        _grid.getChildren().add(val);
    }
    
    /**
     * Same row handling as addGridRegProperty, with the two-line register and edit stamp.
     */
    public static void addGridAuthProperty(Date _fechaRegistro, String _loginRegistro, Date _fechaEdicion, String _loginEdicion, GridPane _grid){
        RowConstraints r = new RowConstraints();
        _grid.getRowConstraints().add(r);
        int row = _grid.getRowConstraints().size() - 1;
        
        Label val = new Label();
        val.setId("dateLabel");
        val.setWrapText(true);
        setLabelAuthData(val, _fechaRegistro, _loginRegistro, _fechaEdicion, _loginEdicion);
        val.setTextAlignment(TextAlignment.RIGHT);
        GridPane.setHalignment(val, HPos.RIGHT);
        GridPane.setValignment(val, VPos.TOP);
        GridPane.setConstraints(val, 1, row);
        
        _grid.getChildren().add(val);
    }
    
    /**
     * Spans both columns, and its column index stays at the default 0; it takes a new row like the
     * other grid helpers.
     */
    public static void addGridSeparator(GridPane _grid){
        RowConstraints r = new RowConstraints();
        _grid.getRowConstraints().add(r);
        int row = _grid.getRowConstraints().size() - 1;
        
        Separator sep = new Separator();
        sep.setOrientation(Orientation.HORIZONTAL);
        GridPane.setColumnSpan(sep, 2);
        GridPane.setRowIndex(sep, row);

        _grid.getChildren().add(sep);
    }
    
    /**
     * An empty Region with only a preferred height acts as a vertical gap of that height.
     */
    public static void addSpaceToVBox(VBox _vbox, double _height){
        Region r = new Region();
        r.setPrefHeight(_height);
        _vbox.getChildren().add(r);
    } 
    
    /**
     * Channels are truncated as in toRGBCode, alpha is always written as 255, and the color's
     * opacity is not used.
     */
    public static String getColorRGB(Color _color){
        return String.format("rgba(%d, %d, %d, 255)", (int)(_color.getRed() * 255), (int)(_color.getGreen() * 255), (int)(_color.getBlue() * 255));
    }
    
    /**
     * Same channels with alpha fixed at 1.0; opacity is again not used.
     */
    public static String getColorRGBForHTML(Color _color){
        return String.format("rgba(%d, %d, %d, 1.0)", (int)(_color.getRed() * 255), (int)(_color.getGreen() * 255), (int)(_color.getBlue() * 255));
    }
    
    // Scales the node to the printable page width while printing
    public static void printNode(Node _node, boolean _landscape){
        Printer printer = Printer.getDefaultPrinter();
        // With no printer set up there is no default one, and no job to print with.
        if (printer == null) {
            showFooterMessage("msg_sin_impresora", 3, true);
            return;
        }
        PageLayout pageLayout = printer.createPageLayout(Paper.NA_LETTER, _landscape ? PageOrientation.LANDSCAPE: PageOrientation.PORTRAIT, Printer.MarginType.DEFAULT);
        // One uniform factor taken from the widths alone, so height is not considered. A
        // 1000-unit-wide node on a 500-unit printable width gets 0.5 on both axes.
        double scaleX = pageLayout.getPrintableWidth() / _node.getLayoutBounds().getWidth();

        Scale printScale = new Scale(scaleX, scaleX);
        // Added before printing and removed afterwards, so the on-screen node returns to its
        // normal size whether or not the page printed.
        _node.getTransforms().add(printScale);

        PrinterJob job = PrinterJob.createPrinterJob();
        job.setPrinter(printer);

        // endJob runs only when printPage reports success.
        if (job.printPage(pageLayout, _node)){
            job.endJob();
        }
        _node.getTransforms().remove(printScale);
    }
    
    /**
     * _data is inserted as given, with no HTML escaping; divRightBold and divBold below do the
     * same.
     */
    public static String divRight(String _data){
        return String.format("<div align=\"right\">%s</div>", _data);
    }
    
    public static String divRightBold(String _data){
        return String.format("<div align=\"right\"><strong>%s</strong></div>", _data);
    }
    
    public static String divBold(String _data){
        return String.format("<div><strong>%s</strong></div>", _data);
    }
}
