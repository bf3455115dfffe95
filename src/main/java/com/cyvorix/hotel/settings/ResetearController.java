/*
 * Clears the hotel's transactional data after a confirmation. It deletes every row from those
 * tables in a fixed list that exist in the database, zeroes customer balances, marks cash
 * registers closed and sets rooms with status 2 to status 1. All these statements run in one
 * transaction, so a failure in any of them leaves the data untouched and shows the error.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

public class ResetearController extends VBox {
    
    public ResetearController(){
        
        if (Util.loadFXML(this, "Resetear.fxml"))
            initializeUI();
    }
    
    private void initializeUI(){
        
    }
    
    @FXML private void resetButtonClicked(){
        
        // The callback is registered before the box is shown, so resetDatabase runs only when the
        // user confirms.
        EslyHotel.wrapper.setConfirmOKClicked(this::resetDatabase);
        EslyHotel.wrapper.showConfirmBox(Util.getLangString("msg_esta_seguro"));
    }
    
    private void resetDatabase(){

        // processTables shows its own error message, so only success is reported here.
        if (processTables())
            Util.showFooterMessage("msg_operacion_ok", 1, true);
    }

    private boolean processTables(){

        // Deletes run in this list's order, so tables such as ventas_productos are emptied before
        // ventas.
        List<String> tables = new ArrayList<>();
        tables.add("ventas_productos_impuestos");
        tables.add("ventas_productos");
        tables.add("ventas");
        tables.add("restaurante_ordenes_productos");
        tables.add("restaurante_ordenes");
        tables.add("reservaciones_huespedes");
        tables.add("reservaciones");
        tables.add("inventario");
        tables.add("facturas");
        tables.add("estadias_huespedes");
        tables.add("estadias_habitaciones");
        tables.add("estadias_extensiones");
        tables.add("estadias_cambios");
        tables.add("estadias");
        tables.add("entradas_inventario_productos");
        tables.add("entradas_inventario");
        tables.add("clientes_pagos");
        tables.add("clientes_notas_debito");
        tables.add("clientes_notas_credito");
        tables.add("clientes_movimientos");
        tables.add("cajas_ingresos");
        tables.add("cajas_egresos");
        tables.add("cajas_operaciones");
        
        List<String> cmds = new ArrayList<>();
        
        // Tables that are not found are skipped, so a missing table does not abort the whole
        // reset.
        for (int i=0; i<tables.size(); i++)
            if (doesTableExist(tables.get(i)))
                cmds.add(String.format("delete from %s", tables.get(i)));
        
        cmds.add("update clientes set saldo=0");
        cmds.add("update cajas set cerrada=true");
        cmds.add("update habitaciones set codstatus=1 where codstatus=2");
        
        // One Transaction with no function name is reused; prepareFunction loads each SQL
        // statement in turn for executeSQL.
        Transaction t = new Transaction("");
        data.beginTransaction();
        
        for (int i = 0; i<cmds.size(); i++){

            t.prepareFunction(cmds.get(i));
            
            // The first failing statement rolls back every earlier one.
            if (!data.executeSQL(t)){
                data.rollbackTransaction();
                Util.showFooterMessage(t.lastError, 3, false);
                return false;
            }
        }
        
        data.commitTransaction();
        return true;
    }
    
    private boolean doesTableExist(String tableName){
        // ilike matches the name without regard to case, and the query checks every schema, not
        // only the current one.
        return data.doesRecordExist(String.format("select 1 from information_schema.tables where table_name ilike '%s'", tableName));
    }
    
}
