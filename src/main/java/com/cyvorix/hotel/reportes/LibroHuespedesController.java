/*
 * Builds a guest-register report for a date range picked with two calendar boxes. A change to
 * either date rebuilds the report: it queries the stays from the first hour of the start day to
 * the last hour of the end day and writes one table row per guest into the report viewer. Printing
 * passes the orientation checkbox state to the viewer.
 */
package com.cyvorix.hotel.reportes;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.CalendarioBoxController;
import com.cyvorix.hotel.db.LibroHuesped;
import com.cyvorix.hotel.db.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;

public class LibroHuespedesController extends AnchorPane{
    
    @FXML CalendarioBoxController desdeField;
    @FXML CalendarioBoxController hastaField;
    @FXML ReportViewerController report;
    @FXML CheckBox orientationButton;
    
    public LibroHuespedesController(){
        // initializeUI reads the injected FXML fields, so it runs only when loading the layout
        // succeeded.
        if(Util.loadFXML(this, "LibroHuespedes.fxml"))
            initializeUI();
    }
    
    private void initializeUI(){
        // The default start date is seven days before today (the 15th gives the 8th), computed on
        // the shared Util.calendar.
        Util.calendar.setTime(new Date());
        Util.calendar.add(Calendar.DAY_OF_MONTH, -7);
        desdeField.setSelectedDate(Util.calendar.getTime());
        
        // The start date is in place before any listener exists, and the end date is set last,
        // after both listeners are attached.
        desdeField.setDateListener(_date -> {
            generarReporte();
        });
        
        hastaField.setDateListener(_date -> {
            generarReporte();
        });
        
        hastaField.setSelectedDate(new Date(), true);
    }
    
    private void generarReporte(){
        // With no end date there is no range, so nothing is built, even when only the start date
        // changed.
        if(hastaField.getCurrentDate() == null)
            return;
        
        // The range is widened to whole days, e.g. 8th 00:00 through the last hour of the 15th, so
        // stays on either boundary day are included.
        Util.calendar.setTime(desdeField.getCurrentDate());
        Util.setCalendarToFirstHour();
        Date desde = Util.calendar.getTime();
        
        Util.calendar.setTime(hastaField.getCurrentDate());
        Util.setCalendarToLastHour();
        Date hasta = Util.calendar.getTime();
        
        report.startReport(Util.getLangString("mnu_libro_huespedes"), String.format("%s - %s", Util.getSTShortDate(desde), Util.getSTShortDate(hasta)));
        
        // Thirteen header columns; the row list below must keep the same count and order.
        report.beginTableWithHeader(Arrays.asList(Util.getLangString("lbl_estadia"),
                Util.getLangString("lbl_entrada"),
                Util.getLangString("lbl_salida"),
                Util.getLangString("lbl_habitacion"),
                Util.getLangString("lbl_tipo_doc"),
                Util.getLangString("lbl_documento"),
                Util.getLangString("lbl_nombres"),
                Util.getLangString("lbl_apellidos"),
                Util.getLangString("lbl_pais"),
                Util.getLangString("lbl_ciudad"),
                Util.getLangString("lbl_fecha_nacimiento"),
                Util.getLangString("lbl_vehiculo"),
                Util.getLangString("lbl_email")), true);
        
        List<LibroHuesped> huespedes = new ArrayList<>();
        // The query fills the list passed in rather than returning one.
        data.rpt_libroHuespedes(desde, hasta, huespedes);
        for(LibroHuesped lh : huespedes){
            // A missing exit, country or birth date becomes an empty cell; vehicle and plate share
            // one cell, joined by a space.
            report.addTableRowWithData(Arrays.asList(
                    String.valueOf(lh.codEstadia),
                    Util.getSTDateTime(lh.entrada),
                    lh.salida == null ? "" : Util.getSTDateTime(lh.salida),
                    lh.nombreHabitacion,
                    Util.getNombreTipoDocumento(lh.tipoDoc),
                    lh.documento,
                    lh.nombres,
                    lh.apellidos,
                    lh.nombrePais == null ? "" : lh.nombrePais,
                    lh.ciudad,
                    lh.fechaNacimiento == null ? "" : Util.getSTShortDate(lh.fechaNacimiento),
                    String.format("%s %s", lh.vehiculo, lh.matricula),
                    lh.email));
        }
        
        report.endReport();
    }
    
    /**
     * The viewer receives the checkbox's selected flag as its orientation choice.
     */
    @FXML private void printButtonClicked(){
        report.print(orientationButton.isSelected());
    }
}
