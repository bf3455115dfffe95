/*
 * A row of two labels, a name and an amount, filled from a tax entry, a titled decimal or integer
 * total, or a Total object, with the amounts formatted by Util.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Total;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class SimpleTotalRowController extends AnchorPane {
  
  @FXML Label nombreLabel;
  @FXML Label totalLabel;
  
  /**
   * Leaves the labels unloaded so a caller can load SimpleTotalRow.fxml with this instance as
   * controller, as SimpleTotalRowListCell does; the flag's value is ignored.
   */
  public SimpleTotalRowController(boolean _dummy) {
    
  }
  
  public SimpleTotalRowController() {
    Util.loadFXML(this, "SimpleTotalRow.fxml");
  }
  
  /**
   * setStyle replaces any inline style the labels had before.
   */
  public void setStyleSmall() {
    nombreLabel.setStyle("-fx-font-size: 12px;");
    totalLabel.setStyle("-fx-font-size: 12px;");
  }
  
  public void loadImpuestoData(String _siglas, BigDecimal _tasa, BigDecimal _total) {
    // For example, siglas "IVA" gives "IVA (" followed by the formatted rate and "%)"; the percent
    // sign is passed as an argument rather than written in the pattern.
    nombreLabel.setText(String.format("%s (%s%s)", _siglas, Util.getSTNumberFormat(_tasa), "%"));
    totalLabel.setText(Util.getSTNumberFormat(_total));
  }
  
  public void loadTotalData(String _title, BigDecimal _total) {
    nombreLabel.setText(_title);
    totalLabel.setText(Util.getSTNumberFormat(_total));
  }
  
  public void loadIntTotalData(String _title, int _total) {
    nombreLabel.setText(_title);
    totalLabel.setText(Util.getSTIntegerFormat(_total));
  }
  
  public void updateTotal(BigDecimal _total) {
    totalLabel.setText(Util.getSTNumberFormat(_total));
  }
  
  public void loadTotal(Total _t) {
    nombreLabel.setText(_t.nombre);
    totalLabel.setText(Util.getSTNumberFormat(_t.total));
  }
  
}
