/*
 * One editable row of a rate table. It holds four prices for a single combination of rate, type,
 * season and service, and its save button writes them back with sp_updatetarifadetalle. The keys
 * are set by setTarifaData, which must run before saving; until then they keep their default of 0.
 * Pressing Enter in any price field sends Tab, so focus moves on to the next field.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.NumericTextField;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;

public class TarifaDetalleRowController extends GridPane {
    
    @FXML Label tarifaLabel;
    
    @FXML NumericTextField precio1Field, precio2Field, precio3Field, precio4Field;
    
    /**
     * Keys of the row being edited; they are set only through setTarifaData and are passed
     * unchanged to the stored function.
     */
    private int codTipo, codTemporada, codServicio, codTarifa;
    
    public TarifaDetalleRowController(){
        
        // The key handlers below use the injected price fields, so the FXML is loaded first.
        Util.loadFXML(this, "TarifaDetalleRow.fxml");
        
        // Enter is turned into a synthetic Tab through EslyHotel.robot, moving focus on as if Tab
        // had been pressed.
        precio1Field.setOnKeyPressed((event) -> {

            if (event.getCode() == KeyCode.ENTER)
                EslyHotel.robot.keyType(KeyCode.TAB);
        });

        precio2Field.setOnKeyPressed((event) -> {

            if (event.getCode() == KeyCode.ENTER)
                EslyHotel.robot.keyType(KeyCode.TAB);
        });

        precio3Field.setOnKeyPressed((event) -> {

            if (event.getCode() == KeyCode.ENTER)
                EslyHotel.robot.keyType(KeyCode.TAB);
        });

        precio4Field.setOnKeyPressed((event) -> {

            if (event.getCode() == KeyCode.ENTER)
                EslyHotel.robot.keyType(KeyCode.TAB);
        });
    }
    
    /**
     * Sends all four prices at once, so saving also writes the current text of every price field.
     */
    private void updateTarifaPrecio(){

        Transaction t = new Transaction("sp_updatetarifadetalle");
        t.addInteger("_codtarifa", codTarifa, false);
        t.addInteger("_codtipo", codTipo, false);
        t.addInteger("_codtemporada", codTemporada, false);
        t.addInteger("_codservicio", codServicio, false);
        t.addNumeric("_precio1", precio1Field.getBigDecimal());
        t.addNumeric("_precio2", precio2Field.getBigDecimal());
        t.addNumeric("_precio3", precio3Field.getBigDecimal());
        t.addNumeric("_precio4", precio4Field.getBigDecimal());
        t.addVarchar("_login",  data.currentUser);

        if (!data.executeFunction(t)){
            Util.showFooterMessage(t.lastError, 3, false);
            return;
        }
        
        Util.showFooterMessage("msg_operacion_ok", 1, true);
    }
    
    /**
     * Fills the row and stores the keys that save will use.
     */
    public void setTarifaData(int tarifa, int tipo, int temporada, int servicio,
            BigDecimal precio1, BigDecimal precio2, BigDecimal precio3, BigDecimal precio4){
        
        codTarifa = tarifa;
        codTipo = tipo;
        codTemporada = temporada;
        codServicio = servicio;
        
        precio1Field.setBigDecimal(precio1);
        precio2Field.setBigDecimal(precio2);
        precio3Field.setBigDecimal(precio3);
        precio4Field.setBigDecimal(precio4);
    }
    
    // ****************** EVENT HANDLERS ****************************************
    @FXML private void saveButtonClicked(){
        // Each row saves on its own; other rows are not written.
        updateTarifaPrecio();
    }
}
