/*
 * Holds one user row's injected image and labels; loadImage hands fotoImage, the file name, a
 * bundled user.png resource path and two 48 values to Util.loadImageFromImagePath.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class UsuarioListCellController extends HBox {
  
  @FXML ImageView fotoImage;
  @FXML Label descripcionLabel;
  @FXML Label loginLabel;
  
  public void loadImage(String _filename) {
    Util.loadImageFromImagePath(_filename, fotoImage, 48, "com/cyvorix/hotel/resources/user.png", 48, false);
  }
  
}
