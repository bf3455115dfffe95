/*
 * Fills one sale row with the sale number, the guest, the registration date and login, the invoice
 * number when the sale is invoiced, and a checkbox whose changes are reported as 1 or 0 to the
 * listener.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Venta;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class VentaListCellController extends AnchorPane{

  @FXML Label ventaLabel;
  @FXML Label huespedLabel;
  @FXML Label fechaLabel;
  @FXML Label facturaLabel;
  @FXML CheckBox checkboxField;
  @FXML VBox fieldBox;
  
  public void loadVenta(Venta _v) {
    
    // lbl_venta_x is a format pattern from the language resources that receives codVenta.
    ventaLabel.setText(String.format(Util.getLangString("lbl_venta_x"), _v.codVenta));
    
    // The guest line appears only when there is a document; for example, documento D1, nombres N
    // and apellidos A give "D1 N A".
    if(_v.documento != null && _v.documento.length() > 0)
      huespedLabel.setText(String.format("%s %s %s", _v.documento, _v.nombres, _v.apellidos));
    else
      huespedLabel.setText("");
    
    fechaLabel.setText(String.format("%s  %s", Util.getSTDateTime(_v.fechaRegistro), _v.loginRegistro));
    facturaLabel.setVisible(_v.facturada);
    if(_v.facturada)
      facturaLabel.setText(String.valueOf(_v.codFactura));
   
    // The tick is restored from the Venta, because a reused cell would otherwise keep the previous
    // item's state.
    checkboxField.setSelected(_v.isSelected);
    
  }
  
  public void showCheckboxField(boolean _show) {
    checkboxField.setVisible(_show);
    // With the checkbox shown, fieldBox starts 32 px from the left to leave room for it; when
    // hidden, fieldBox sits flush left.
    AnchorPane.setLeftAnchor(fieldBox, _show ? 32.0 : 0.0);
  }
  
  @FXML
  private void checkboxChanged() {
    if(listener != null)
      listener.updateComplete(checkboxField.isSelected() ? 1 : 0);
  }
  
  
  private EslyHotel.UpdateCompleteListener listener = null;   
  public void setCheckboxChanged(EslyHotel.UpdateCompleteListener _listener){ listener = _listener; } 
  
}
