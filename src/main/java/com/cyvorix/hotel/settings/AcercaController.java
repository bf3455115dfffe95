package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.WebBoxController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

/**
 * About panel. The version label is filled from the manifest of the com.cyvorix.hotel.inicio
 * package or, without one, from the pom's version, not from a constant in code.
 */
public class AcercaController extends BorderPane {
	
	@FXML
	Label versionLabel;
	
	public AcercaController() {
		// Fields marked @FXML are injected only by a successful load, so initializeUI runs only
		// when loadFXML reports success.
		if (Util.loadFXML(this, "Acerca.fxml"))
			initializeUI();
	}
	
	private void initializeUI()
	{
		versionLabel.setText(Util.getVersion());
	}
	
	@FXML
	private void postgreSQLLinkClicked()
	{
		// The web box is loaded into the wrapper first and then told to navigate.
		WebBoxController web = new WebBoxController();
		EslyHotel.wrapper.loadSubController(web, new ControlUserData(3000, "", 3004, "postgreSQL", 2));
		web.navigateToURL("http://www.postgresql.org");
	}
	
	@FXML
	private void hotelLinkClicked()
	{
		WebBoxController web = new WebBoxController();
		EslyHotel.wrapper.loadSubController(web, new ControlUserData(3000, "", 3004, "Example Lodge", 2));
		web.navigateToURL("http://www.lodge-vendor.example/es/hotel/");
	}
}
