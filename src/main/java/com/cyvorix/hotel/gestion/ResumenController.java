/*
 * Shows every customer balance both as a list and as a pie chart, and opens a customer's movement
 * history when a list row is picked. loadSaldos reads one list of totals from the database and
 * builds both views from it, and a selection passes the row's codigo to loadClienteMovimientos.
 */
package com.cyvorix.hotel.gestion;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.SimpleTotalRowListCell;
import com.cyvorix.hotel.db.Total;
import com.cyvorix.hotel.db.data;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.PieChart;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class ResumenController extends AnchorPane {
    @FXML PieChart saldoChart;
    @FXML ListView<Total> clientesList;


    public ResumenController(){
        if (Util.loadFXML(this,"Resumen.fxml"))
            initializeUI();
    }

    private void initializeUI(){
        clientesList.setCellFactory(lv -> new SimpleTotalRowListCell());
        ListViewHelper<Total> lvwClientes=new ListViewHelper<>(clientesList);
        lvwClientes.setSelectionListener(_itemData ->
                loadClienteMovimientos(_itemData.codigo));
        loadSaldos();
    }

    /**
     * The customer name for the sub-view title is read with a query that inserts the code through
     * %d, so only an integer reaches the SQL text.
     */
    private void loadClienteMovimientos(int _codCliente){
        ClienteMovimientosController moves=new ClienteMovimientosController(_codCliente);
        String nombre= data.getStringField(String.format("select nombrecliente from clientes where codcliente=%d",
                _codCliente));
        EslyHotel.wrapper.loadSubController(moves,new ControlUserData(700,
                Util.getLangString("mnu_gestion"),701,nombre,1));
    }

    private void loadSaldos(){
        ObservableList<Total> totales= FXCollections.observableArrayList();
        data.getClienteSaldos(totales);
        clientesList.setItems(totales);

        // Each slice is labelled with the customer name and the formatted total on two lines, and
        // sized by the total as a double, so a total of 150.50 gives a slice value of 150.5.
        ObservableList<PieChart.Data> chartData= FXCollections.observableArrayList();
        for (Total t:totales)
            chartData.add(new PieChart.Data(String.format("%s\r\n%s",t.nombre,
                    Util.getSTNumberFormat(t.total)),t.total.doubleValue()));
        saldoChart.setData(chartData);
    }
}
