/*
 * Inventory overview. The database totals per product type feed both a pie chart and a selectable
 * list of types. That list always begins with a synthetic entry with code 0, which stands for the
 * products at minimum stock. Selecting any entry fills the right-hand stock list and its title:
 * code 0 loads the minimum-stock products, and any other code loads the products of that type.
 */
package com.cyvorix.hotel.otros;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.ProductoExistenciaListCell;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Producto;
import com.cyvorix.hotel.db.data;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class InventoryController extends AnchorPane
{
	@FXML PieChart inventoryChart;
	@FXML ListView<Producto> stockList;
	@FXML ListView<ListItem> tiposList;
	@FXML Label rightLabel;
	
	public InventoryController()
	{
		if (Util.loadFXML(this, "Inventory.fxml"))
		{
			initializeUI();
		}
	}
	
	private void initializeUI()
	{
		ListViewHelper<ListItem> lvwtipos = new ListViewHelper<>(tiposList);
		lvwtipos.setSelectionListener(_itemData ->
		{
			loadResumenTipo(_itemData.codigo);
		});
		
		stockList.setCellFactory(list ->
		{
			return new ProductoExistenciaListCell();
		});
		
		loadInventoryPerTipo();
	}
	
	private void loadInventoryPerTipo()
	{
		ObservableList<Producto> totales = FXCollections.observableArrayList();
		data.getResumenInventarioTipoProducto(totales);
		
		// entry 0 stands for the products at minimum stock
		ObservableList<ListItem> tipos = FXCollections.observableArrayList();
		tipos.add(new ListItem(0, Util.getLangString("lbl_productos_stock_minimo")));
		
		ObservableList<PieChart.Data> chart = FXCollections.observableArrayList();
		for(Producto p: totales)
		{
			// Each slice is labelled with the type name and its count on two lines, and is sized
			// by the same count.
			chart.add(new PieChart.Data(String.format("%s\r\n%d", p.nombreTipoProducto, p.cantidad), p.cantidad));
			// The unit word follows the count, for example 1 gives lbl_registro and 5 gives
			// lbl_registros.
			tipos.add(new ListItem(p.codTipoProducto, String.format("%s\r\n%d %s", p.nombreTipoProducto, p.cantidad, 
			Util.getLangString(p.cantidad == 1 ? "lbl_registro" : "lbl_registros"))));
		}
		
		inventoryChart.setData(chart);
		tiposList.setItems(tipos);
		// The minimum-stock entry is selected by default after every load.
		tiposList.getSelectionModel().selectFirst();
	}
	
	private void loadStockMinimo()
	{
		ObservableList<Producto> stock = FXCollections.observableArrayList();
		data.getProductoEnStockMinimo(stock);
		stockList.setItems(stock);
	}
	
	private void loadResumenTipo(int _tipo)
	{
		// Code 0 is reserved for the synthetic entry, so a real product type with code 0 would be
		// shown as minimum stock.
		if (_tipo == 0)
		{
			rightLabel.setText(Util.getLangString("lbl_productos_stock_minimo"));
			loadStockMinimo();
		}
		else
		{
			// The header shows the type name, read straight from tipos_producto by its code.
			String nombre = data.getStringField(String.format("select nombretipoproducto from tipos_producto where codtipoproducto=%d", _tipo));
			rightLabel.setText(nombre);
			
			ObservableList<Producto> totales = FXCollections.observableArrayList();
			data.getInventarioProductoPorTipo(_tipo, totales);
			stockList.setItems(totales);
		}
	}
	
}
