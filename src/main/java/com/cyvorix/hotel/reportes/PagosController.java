/*
 * Builds a payments report for a date range chosen as in the other range reports. It lists each
 * payment with its type, exchange rate and amount converted by that rate. Converted amounts are
 * summed per payment type and per calendar day. The layout is an outer table with the payment list
 * on the left and the per-type totals plus a bar-chart canvas on the right, followed by a line
 * chart of daily totals. Both charts are drawn by script written into loaded(). Day buckets are
 * rptFechaPago objects, matched through equals and indexOf.
 */
package com.cyvorix.hotel.reportes;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.CalendarioBoxController;
import com.cyvorix.hotel.db.Pago;
import com.cyvorix.hotel.db.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;

public class PagosController extends AnchorPane{
    
    @FXML CalendarioBoxController desdeField;
    @FXML CalendarioBoxController hastaField;
    @FXML ReportViewerController report;
    @FXML CheckBox orientationButton;
    
    /**
     * A bucket for one calendar day. Because equals compares only day, month and year, indexOf
     * finds the bucket for a payment made at any time that day.
     */
    private class rptFechaPago{
	public Date fecha;
	public BigDecimal total;
	public int day;
	public int month;
	public int year;
	
	public rptFechaPago(Date _fecha){
	    total = BigDecimal.ZERO;
	    fecha = _fecha;
	    // The fields are read through the shared Util.calendar, so each construction moves it.
	    Util.calendar.setTime(fecha);
	    day = Util.calendar.get(Calendar.DAY_OF_MONTH);
	    month = Util.calendar.get(Calendar.MONTH);
	    year = Util.calendar.get(Calendar.YEAR);
	}

	@Override
	public boolean equals(Object o){
	    rptFechaPago f = ((rptFechaPago)o);
	    return (f.day == this.day && f.month == this.month && f.year == this.year);
	}
    }
    
    public PagosController(){
        if(Util.loadFXML(this, "Pagos.fxml"))
            initializeUI();
    }
    
    private void initializeUI(){
        Util.calendar.setTime(new Date());
        Util.calendar.add(Calendar.DAY_OF_MONTH, -7);
        desdeField.setSelectedDate(Util.calendar.getTime());
        
        desdeField.setDateListener(_date -> {
            generarReporte();
        });
        
        hastaField.setDateListener(_date -> {
            generarReporte();
        });
        
        hastaField.setSelectedDate(new Date(), true);
    }
    
    private void generarReporte(){
        // With no end date there is no range, so nothing is built.
        if(hastaField.getCurrentDate() == null)
            return;
        
        // Whole-day bounds: first hour of the start day through the last hour of the end day.
        Util.calendar.setTime(desdeField.getCurrentDate());
        Util.setCalendarToFirstHour();
        Date desde = Util.calendar.getTime();
        
        Util.calendar.setTime(hastaField.getCurrentDate());
        Util.setCalendarToLastHour();
        Date hasta = Util.calendar.getTime();
        
        report.startReport(Util.getLangString("mnu_pagos"), String.format("%s - %s", Util.getSTShortDate(desde), Util.getSTShortDate(hasta)), true);
        
        List<Pago> pagos = new ArrayList<>();
	data.rpt_PagosByDateRange(desde, hasta, pagos);
	
	// The totals are in converted amounts, monto multiplied by tasaCambio.
	BigDecimal totalEfectivo = BigDecimal.ZERO;
	BigDecimal totalDebito = BigDecimal.ZERO;
	BigDecimal totalCheque = BigDecimal.ZERO;
	BigDecimal totalCredito = BigDecimal.ZERO;
	BigDecimal totalOtro = BigDecimal.ZERO;
	
	List<rptFechaPago> fechas = new ArrayList<>();
	// One bucket per day, taking the interval count plus one. tempDate starts at the first hour of
	// the start day and advances one calendar day per step.
	long dias = Util.getDiasFromInterval(desde, hasta)+1;
	Date tempDate = desde;
	for(int i=0;i<dias;i++){
	    rptFechaPago fp = new rptFechaPago(tempDate);
	    fechas.add(fp);
	    Util.calendar.setTime(tempDate);
	    Util.calendar.add(Calendar.DAY_OF_MONTH, 1);
	    tempDate = Util.calendar.getTime();
	}
	
	// This outer table's single row holds the payment list in its left cell and the totals in its
	// right cell.
	report.beginTable(true, false);
	
	report.addHTML("<tr><td valign=\"top\">");
	
	report.beginTableWithHeader(Arrays.asList(Util.getLangString("lbl_fecha"),
		Util.getLangString("lbl_tipo"),
		Util.getLangString("lbl_tasa_cambio"),
		Util.getLangString("lbl_monto")), true);
        
	for(Pago p : pagos){
	    report.addTableRowWithData(Arrays.asList(
		    Util.getSTDateTime(p.fechaRegistro),
		    Util.getNombreTipoPago(p.tipoPago),
		    Util.divRight(Util.getSTNumberFormat(p.tasaCambio)),
		    Util.divRight(Util.getSTNumberFormat(p.monto.multiply(p.tasaCambio)))));
	    
	    // Types 1 to 4 each have their own total; any other code falls into totalOtro, which is
	    // shown under the name of type 5.
	    switch(p.tipoPago){
		case 1:	totalEfectivo = totalEfectivo.add(p.monto.multiply(p.tasaCambio));	break;
		case 2:	totalDebito = totalDebito.add(p.monto.multiply(p.tasaCambio));		break;
		case 3:	totalCheque = totalCheque.add(p.monto.multiply(p.tasaCambio));		break;
		case 4:	totalCredito = totalCredito.add(p.monto.multiply(p.tasaCambio));	break;
		default: totalOtro = totalOtro.add(p.monto.multiply(p.tasaCambio));		break;
	    }
	    
	    // A throwaway bucket serves as the lookup key. A payment whose day has no bucket (index
	    // -1) still counts in the type totals but not in the daily line.
	    int index = fechas.indexOf(new rptFechaPago(p.fechaRegistro));
	    if(index != -1){
		rptFechaPago fp = fechas.get(index);
		fp.total = fp.total.add(p.monto.multiply(p.tasaCambio));
	    }
	}
	
	report.endTable();
	
	report.addHTML("</td><td valign=\"top\">");
	report.beginTable(false, true);
	report.addTableRowWithData(Arrays.asList(
		Util.getNombreTipoPago(1),
		Util.divRightBold(Util.getSTNumberFormat(totalEfectivo))));
	
	report.addTableRowWithData(Arrays.asList(
		Util.getNombreTipoPago(2),
		Util.divRightBold(Util.getSTNumberFormat(totalDebito))));
	
	report.addTableRowWithData(Arrays.asList(
		Util.getNombreTipoPago(3),
		Util.divRightBold(Util.getSTNumberFormat(totalCheque))));
	
	report.addTableRowWithData(Arrays.asList(
		Util.getNombreTipoPago(4),
		Util.divRightBold(Util.getSTNumberFormat(totalCredito))));
	
	report.addTableRowWithData(Arrays.asList(
		Util.getNombreTipoPago(5),
		Util.divRightBold(Util.getSTNumberFormat(totalOtro))));
	
	// The type chart's canvas spans both columns beneath the totals rows.
	report.addHTML("<tr><td colspan=\"2\">");
	report.addCanvas("tipoGraph", 250, 200);
	report.addHTML("</td></tr>");
	report.endTable();
	
	report.addHTML("</td></tr>");
	report.endTable();
	
	report.addLineBreak();
	
	report.addCanvas("graph", 800, 300);
	
	StringBuilder tipoData = new StringBuilder();
	// Labels and data follow the same order, types 1 to 5. toPlainString keeps exponent notation
	// out of the JavaScript numbers.
	tipoData.append(String.format("var tdata= { labels: [\"%s\", \"%s\", \"%s\", \"%s\", \"%s\"], ",
		Util.getNombreTipoPago(1),
		Util.getNombreTipoPago(2),
		Util.getNombreTipoPago(3),
		Util.getNombreTipoPago(4),
		Util.getNombreTipoPago(5)));
	tipoData.append("datasets: [ { label : \"\", fillColor: \"rgba(151,187,205,1)\", ");
	tipoData.append(String.format("data: [%s, %s, %s, %s, %s] } ] };", 
		totalEfectivo.toPlainString(),
		totalDebito.toPlainString(),
		totalCheque.toPlainString(),
		totalCredito.toPlainString(),
		totalOtro.toPlainString()));
	
	StringBuilder script = new StringBuilder();
	
	report.openScript();
	
	report.openJSFunction("loaded()");
	report.addHTML(tipoData.toString());
	report.addHTML("var tipo=document.getElementById(\"tipoGraph\").getContext(\"2d\");\r\n");
	report.addHTML("var myNewChart = new Chart(tipo).Bar(tdata, { scaleShowGridLines: true, scaleGridLineColor: \"rgba(120,120,120,1)\", scaleGridLineWidth: 0.5 });");
	
	//Grafico de linea
	StringBuilder fechasData = new StringBuilder();
		
	//Fechas
	fechasData.append("var data = { labels: [");
	// Labels and values both walk the same list, so each daily total lines up with its date.
	for (int i=0;i<fechas.size();i++) {
		rptFechaPago fp = fechas.get(i);
		if(i > 0) fechasData.append(", ");
		fechasData.append(String.format("\"%s\"", Util.getSTShortDate(fp.fecha)));
	}
	fechasData.append("], datasets: [ { label : \"\", fillColor: \"rgba(151,187,205,1)\", data: [");

	for (int i=0;i<fechas.size();i++) {
		rptFechaPago fp = fechas.get(i);
		if(i > 0) fechasData.append(", ");
		fechasData.append(fp.total.toPlainString());
	}

	fechasData.append("] } ] };");
	
	report.addHTML(fechasData.toString());
	
	//Draw graph
	report.addHTML("var cv=document.getElementById(\"graph\").getContext(\"2d\");\r\n;");
	report.addHTML("var lineChart = new Chart(cv).Line(data, { scaleShowGridLines: true, scaleGridLineColor: \"rgba(120,120,120,1)\", scaleGridLineWidth: 0.5 });");
	
	report.closeJSFunction();
	
	report.closeScript();
        
        // The report is closed with the contents of the script builder.
        report.endReport(script.toString());
    }
    
    @FXML private void printButtonClicked(){
        // The viewer receives the checkbox's selected flag as its orientation choice.
        report.print(orientationButton.isSelected());
    }
}
