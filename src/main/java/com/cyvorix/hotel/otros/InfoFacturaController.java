/*
 * Detail screen for a single invoice code. It shows the invoice in an info box and renders it in
 * the report viewer. It also lets the user mark the invoice paid, void it with a note, or delete
 * it, each only after the shared confirmation box is accepted. The status controls are enabled
 * only while the invoice status is 1. After a change, an optional listener receives the invoice
 * code. A status change then reloads the screen, while a delete navigates back.
 */
package com.cyvorix.hotel.otros;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.InfoFacturaBoxController;
import com.cyvorix.hotel.db.Factura;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.reportes.FacturaViewerController;

import javafx.fxml.FXML;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class InfoFacturaController extends AnchorPane
{
	@FXML InfoFacturaBoxController infoFacturaBox;
	@FXML VBox statusBox;
	@FXML RadioButton marcarPagadaField, anularField;
	@FXML TextField obsField;
	@FXML FacturaViewerController facturaViewer;
	
	private final int codFactura;
	/**
	 * Optional callback told the invoice code after a successful status change or delete. It may
	 * stay null.
	 */
	private EslyHotel.UpdateCompleteListener listener;
	
	public InfoFacturaController(int _codFactura)
	{
		codFactura = _codFactura;
		if (Util.loadFXML(this, "InfoFactura.fxml"))
		{
			initializeUI();
		}
	}
	
	private void initializeUI()
	{
		infoFacturaBox.paneWidth = 380;
		
		// Grouping the two radio buttons makes them mutually exclusive.
		ToggleGroup option = new ToggleGroup();
		anularField.setToggleGroup(option);
		marcarPagadaField.setToggleGroup(option);
		
		loadFactura();
		facturaViewer.loadFactura(codFactura);
		facturaViewer.generarSelectedReport();
	}
	
	private void loadFactura()
	{
		Factura f = new Factura();
		if (data.getFactura(codFactura, f))
		{
			loadInfoFactura(f);
		}
	}
	
	@FXML private void deleteButtonClicked()
	{
		// The OK callback must be registered before the box is shown, so that accepting it runs
		// the delete.
		EslyHotel.wrapper.setConfirmOKClicked(() ->
		{
			deleteFactura();
		});
		
		EslyHotel.wrapper.showConfirmBox(Util.getLangString("msg_esta_seguro"));
	}
	
	@FXML private void saveButtonClicked()
	{
		EslyHotel.wrapper.setConfirmOKClicked(() ->
		{
			changeFacturaStatus();
		});
		
		EslyHotel.wrapper.showConfirmBox(Util.getLangString("msg_esta_seguro"));
	}
	
	private void changeFacturaStatus()
	{
		// Created without a function name because the procedure depends on the selected option and
		// is set by prepareFunction below.
		Transaction t = new Transaction("");
		
		// Any state other than "paid" selected, including neither button selected, takes the void
		// branch. That branch also sends the observation text.
		if (marcarPagadaField.isSelected())
		{
			t.prepareFunction("sp_pagarfactura");
			t.addInteger("_codfactura", codFactura, false);
			t.addVarchar("_login", data.currentUser);
		}
		else
		{
			t.prepareFunction("sp_anularfactura");
			t.addInteger("_codfactura", codFactura, false);
			t.addVarchar("_obsanulada", obsField.getText());
			t.addVarchar("_login", data.currentUser);
		}
		
		data.beginTransaction();
		if (!data.executeFunction(t))
		{
			data.rollbackTransaction();
			Util.showFooterMessage(t.lastError, 3, false);
			return;
		}
		data.commitTransaction();
		
		// The listener is notified before the screen reloads its own data and report.
		if (listener != null) listener.updateComplete(codFactura);
		loadFactura();
		facturaViewer.generarSelectedReport();
	}
	
	private void deleteFactura()
	{
		Transaction t = new Transaction("sp_deletefactura");
        t.addInteger("_codfactura", codFactura, false);
        data.beginTransaction();
        if (!data.executeFunction(t))
        {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        data.commitTransaction();
        
        if (listener != null) listener.updateComplete(codFactura);
        // The invoice no longer exists, so the screen returns to the previous view instead of
        // reloading.
        Util.historyGoBack();
	}
	
	private void loadInfoFactura(Factura _f)
	{
		infoFacturaBox.loadFactura(_f);
		// Only status 1 keeps the paid/void controls enabled. Any other value disables the whole
		// box.
		statusBox.setDisable(_f.status != 1);
	}
	
	public void setUpdateListener(EslyHotel.UpdateCompleteListener _listener)
	{
		listener = _listener;
	}
}
