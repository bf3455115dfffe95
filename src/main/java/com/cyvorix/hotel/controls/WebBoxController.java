/*
 * A pane that loads WebBox.fxml and shows pages in its WebView; navigateToURL starts loading the
 * given URL in the view's web engine.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebView;

public class WebBoxController extends AnchorPane {
  
  @FXML WebView browser;
  
  public WebBoxController() {
    Util.loadFXML(this, "WebBox.fxml");
  }
  
  public void navigateToURL(String _url) {
    browser.getEngine().load(_url);
  }
  
}
