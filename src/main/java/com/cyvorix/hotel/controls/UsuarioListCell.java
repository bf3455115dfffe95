/*
 * Lists users as a photo, description and login, loading UsuarioListCell.fxml once per cell with
 * its own controller and rewriting those labels and the image each time the cell is reused.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.db.Usuario;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class UsuarioListCell extends ListCell<Usuario> {
  
  private Node node;
  private final UsuarioListCellController controller;
  
  public UsuarioListCell() {
    FXMLLoader loader = new FXMLLoader(this.getClass().getResource("UsuarioListCell.fxml"));
    
    controller = new UsuarioListCellController();
    // The controller is set before load so the @FXML fields are injected into this instance, which
    // updateItem later writes to.
    loader.setController(controller);
    
    try {
      node = loader.load();
    } catch(IOException ex) {
      Logger.getLogger(HabitacionListCell.class.getName()).log(Level.SEVERE, null, ex);
    }

  }
  
  @Override
  public void updateItem(Usuario _item, boolean _isEmpty) {
    super.updateItem(_item, _isEmpty);
    if(_isEmpty) {
     setGraphic(null);
     return;
    }
    if(node == null)
      return;
    
    controller.descripcionLabel.setText(_item.descripcion);
    controller.loginLabel.setText(_item.userLogin);
    
    // A user with no photo passes an empty name instead of null.
    controller.loadImage(_item.foto == null ? "" : _item.foto);
      
    setGraphic(node);
    
  }
  
}
