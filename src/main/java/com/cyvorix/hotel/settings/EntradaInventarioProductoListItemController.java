/*
 * Shows one row of an inventory-entry product list: the product's name, a 48-pixel image and an
 * editable quantity. It keeps the product code so the owning list can read it back or be told
 * which row's delete button was pressed. loadProductoDetails fills the row after construction;
 * until then getCodProducto returns 0.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.IntegerTextField;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class EntradaInventarioProductoListItemController extends AnchorPane {
	
	public static interface ClickListener {
		public void Clicked(int codProducto);
	}
	private int codProducto;
	@FXML Label descripcionLabel;
	@FXML IntegerTextField cantidadField;
	@FXML ImageView fotoImage;
	private ClickListener deleteClickListener = null;
	
	public EntradaInventarioProductoListItemController() {
		Util.loadFXML(this, "EntradaInventarioProductoListItem.fxml");
	}
	
	public void loadProductoDetails(int _codProducto, String _nombreProducto, String _foto, int _cantidad)
	{
		codProducto = _codProducto;
		descripcionLabel.setText(_nombreProducto);
		cantidadField.setInteger(_cantidad);
		loadImage(_foto);
	}
	
	public int getCodProducto() { return codProducto; }
	
	public int getCantidad() { return cantidadField.getInteger(); }
	
	/**
	 * Adds to the quantity currently in the field, including anything the user typed. For example,
	 * 3 plus 2 gives 5, and a negative amount lowers it.
	 */
	public void addCantidad(int _cantidad)
	{
		int cantidad = cantidadField.getInteger();
		cantidadField.setInteger(cantidad + _cantidad);
	}
	
	public void loadImage(String _filename)
	{
		Util.loadImageFromImagePath(_filename, fotoImage, 48, Util.IMAGE_PRODUCTO, 48, false);
	}
	
	/**
	 * With no listener set the click does nothing. Otherwise the owner receives this row's product
	 * code to act on.
	 */
	@FXML private void deleteButtonClicked()
	{
		if (deleteClickListener != null)
			deleteClickListener.Clicked(codProducto);
	}
	
	public void setDeleteClickListener(ClickListener _listener) { deleteClickListener = _listener; }
	
}
