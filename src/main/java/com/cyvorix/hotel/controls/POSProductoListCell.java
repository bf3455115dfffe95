/*
 * A list cell for point-of-sale products. It loads POSProductoListCell.fxml with its own
 * FXMLLoader instead of a Util helper. One controller and one node are kept per cell and refilled
 * for each non-empty item.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.db.Venta;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ListCell;

public class POSProductoListCell extends ListCell<Venta.Producto> {

    private Node node;
    private final POSProductoListCellController controller;

    public POSProductoListCell() {
        // getResource resolves the file name relative to this class's package.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("POSProductoListCell.fxml"));
        controller = new POSProductoListCellController();
        // The controller must be set before load() so that the loader injects the @FXML labels and
        // image into it.
        loader.setController(controller);
        try {
            node = loader.load();
        } catch (IOException ex) {
            Logger.getLogger(HabitacionListCell.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void updateItem(Venta.Producto _item, boolean _isEmpty) {
        super.updateItem(_item, _isEmpty);
        if (_isEmpty) {
            setGraphic(null);
            return;
        }
        if (node == null) {
            return;
        }
        controller.loadVentaProducto(_item);
        setGraphic(node);
    }

}
