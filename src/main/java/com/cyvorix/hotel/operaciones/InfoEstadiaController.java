/*
 * Shows the detail screen of one stay: general data, room segments, guests, and summaries of
 * invoices, sales and payments, each rebuilt from database queries. Buttons open sub-screens
 * through EslyHotel.wrapper.loadSubController, and each sub-screen gets a callback that reloads
 * only what it can change. Edit, room change, extension, close and guest ratings reload the whole
 * stay, while payments, sales and invoices reload a single summary. Permission codes decide which
 * buttons are enabled, and the stay's closed flag decides which are visible. Delete, close and
 * restore also notify mustRefreshListener so the opening screen can refresh.
 */
package com.cyvorix.hotel.operaciones;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.EstadiaHabitacionListCellController;
import com.cyvorix.hotel.controls.InfoEstadiaBoxController;
import com.cyvorix.hotel.controls.SimpleTotalRowController;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.Huesped;
import com.cyvorix.hotel.db.Pago;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.Venta;
import com.cyvorix.hotel.db.data;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class InfoEstadiaController extends AnchorPane {

    @FXML ListView<Pago> pagosList;
    @FXML VBox habitacionesBox;
    @FXML VBox ventasBox;
    @FXML Button ventasButton;
    @FXML InfoEstadiaBoxController estadiaBox;
    @FXML Button restaurarButton;
    @FXML Button extenderButton;
    @FXML Button cerrarButton;
    @FXML Button cambiarButton;
    @FXML Button editButton;
    @FXML Button deleteButton;
    @FXML Button pagosButton;
    @FXML Button facturasButton;
    @FXML VBox facturasBox;
    @FXML VBox pagosBox;
    @FXML VBox huespedesBox;
    
    private final int codEstadia;
    /**
     * Set by the opener. It is called with 0 after a delete, with the id from the close screen
     * after a close, and with codEstadia after a restore.
     */
    private EslyHotel.UpdateCompleteListener mustRefreshListener;

    public InfoEstadiaController(int _codEstadia) {
        
        codEstadia = _codEstadia;
        
        if( Util.loadFXML(this,"InfoEstadia.fxml") )
            initializeUI();
        
    }

    private void initializeUI() {
        
        // Enabled state comes from permissions here and visibility from the closed flag in
        // loadEstadia, so a button is usable only when both allow it.
        estadiaBox.paneWidth = 380;
        deleteButton.setDisable(!data.permisos.contains(203));
        ventasButton.setDisable(!data.permisos.contains(204));
        pagosButton.setDisable(!data.permisos.contains(205));
        cambiarButton.setDisable(!data.permisos.contains(206));
        extenderButton.setDisable(!data.permisos.contains(207));
        cerrarButton.setDisable(!data.permisos.contains(208));
        restaurarButton.setDisable(!data.permisos.contains(209));
        facturasButton.setDisable(!data.permisos.contains(214));
            
        loadEstadia();
    }
    
    /**
     * Called again by several sub-screen callbacks, so each section clears its box before adding
     * rows; otherwise rows would repeat on every refresh. If the stay cannot be read, nothing on
     * screen changes.
     */
    private void loadEstadia() {
                
        /* Informacion General */
        Estadia e = new Estadia();
            
        if( data.getEstadia(codEstadia, e) ) {
            
            estadiaBox.loadEstadia(e);

            /* Habitaciones */

            ObservableList<Estadia.Habitacion> habitaciones = FXCollections.observableArrayList();
            data.getEstadiaHabitaciones(codEstadia,habitaciones);
            habitacionesBox.getChildren().clear();

            for(Estadia.Habitacion eh : habitaciones) {
                EstadiaHabitacionListCellController ehController = new EstadiaHabitacionListCellController();
                // Loading the cell FXML injects ehController's fields, so it must come before
                // loadEstadiaHabitacion fills them.
                Node ehNode = Util.getNodeFromFXMLNoRoot(ehController, "EstadiaHabitacionListCell.fxml");
                ehController.loadEstadiaHabitacion(eh);
                habitacionesBox.getChildren().add( ehNode );
            }

            /* Huespedes */
            huespedesBox.getChildren().clear();
            ObservableList<Huesped> huespedes = FXCollections.observableArrayList();                
            data.getHuespedes(0,codEstadia, huespedes);
            for(Huesped h : huespedes) {
                HuespedListItemController hItem = new HuespedListItemController();
                // The click opens the guest's rating screen for this stay. Its callback reloads
                // the whole stay, so the score shown in this row follows the saved rating.
                hItem.setHuespedItemListener(_value -> {

                    InfoHuespedEstadiaController ihe = new InfoHuespedEstadiaController(_value,codEstadia);
                    ihe.setUpdateListener(_id -> loadEstadia());
                    EslyHotel.wrapper.loadSubController(ihe, new ControlUserData(200,String.format(Util.getLangString("lbl_estadia_x"), codEstadia),201,"",1));
                });
                huespedesBox.getChildren().add(hItem);
                hItem.loadHuesped(h,codEstadia);
            }

            loadResumenFacturas();
            loadResumenVentas();
            loadResumenPagos();

            // A closed stay offers only restore, and an open one offers every action except
            // restore. deleteButton and facturasButton are not touched here, so they stay visible
            // in both states.
            if( e.cerrada ) {
                restaurarButton.setVisible(true);
                editButton.setVisible(false);
                ventasButton.setVisible(false);
                pagosButton.setVisible(false);
                cambiarButton.setVisible(false);
                extenderButton.setVisible(false);
                cerrarButton.setVisible(false);
            }
            else {
                restaurarButton.setVisible(false);
                editButton.setVisible(true);
                ventasButton.setVisible(true);
                pagosButton.setVisible(true);
                cambiarButton.setVisible(true);
                extenderButton.setVisible(true);
                cerrarButton.setVisible(true);
            }
        }
    }

    /**
     * One row per payment type with its total for this stay, rebuilt from scratch each time
     * payments change.
     */
    private void loadResumenPagos() {
        ObservableList<Pago> resumenPagos = FXCollections.observableArrayList();                
        data.getResumenClientePagos(-1, -1, codEstadia, resumenPagos);

        pagosBox.getChildren().clear();
        for(Pago p : resumenPagos) {
            SimpleTotalRowController vController = new SimpleTotalRowController();
            vController.loadTotalData(p.getNombreTipoPago(),p.monto);
            pagosBox.getChildren().add( vController );
        }
    }
    
    @FXML
    private void deleteButtonClicked() {
        
        // A stay with payments or invoices is not deleted. Payments are checked first, so a stay
        // with both shows only the payments message.
        if( data.hasEstadiaPagos(codEstadia) ) {
            Util.showFooterMessage("msg_estadia_tiene_pagos",2,true);
            return;
        }

        if( data.hasEstadiaFacturas(codEstadia) ) {
            Util.showFooterMessage("msg_estadia_tiene_facturas",2,true);
            return;
        }
                
        // The confirm box is shown first and the OK action is registered after it, so
        // deleteEstadia runs only if the user confirms.
        EslyHotel.wrapper.showConfirmBox( Util.getLangString("msg_esta_seguro") );
        EslyHotel.wrapper.setConfirmOKClicked(()-> {
            
            deleteEstadia();
        });                
    }
    
    /**
     * After a commit, the opener is notified with 0 rather than a stay code and the view goes
     * back. On failure the rollback runs, the error is shown and the view stays.
     */
    private void deleteEstadia() {
      
        Transaction t = new Transaction("sp_deleteestadia");
        t.addInteger("_codestadia",codEstadia,false);
        data.beginTransaction();
        
        if( !data.executeFunction(t) ) {
            data.rollbackTransaction();
            Util.showFooterMessage(t.lastError,3,false);
            return;
        }
        data.commitTransaction();
        
        if( mustRefreshListener!=null )
            mustRefreshListener.updateComplete(0);
        
        Util.historyGoBack();
    }
    
    @FXML
    private void editButtonClicked() {
        
        // Edit, room change and extension can change any part of the stay, so their callbacks
        // reload all of it.
        UpdateEstadiaController update = new UpdateEstadiaController(codEstadia);
        update.setUpdateListener( _id -> {
            loadEstadia();
        });
        EslyHotel.wrapper.loadSubController(update, new ControlUserData(200,String.format(Util.getLangString("lbl_estadia_x"), codEstadia),201,Util.getLangString("lbl_modificando_estadia"),1));
    }

    @FXML
    private void cambiarButtonClicked() {
        
        CambiarHabitacionController cambiar = new CambiarHabitacionController(codEstadia);
        cambiar.setUpdateCompleteListener( _id -> {
            loadEstadia();
        });
        EslyHotel.wrapper.loadSubController(cambiar, new ControlUserData(200,String.format(Util.getLangString("lbl_estadia_x"), codEstadia),201,Util.getLangString("mnu_cambiar_habitacion"),1));
    }
    
    @FXML
    private void extenderButtonClicked() {
        
        ExtenderEstadiaController extender = new ExtenderEstadiaController(codEstadia);
        extender.setUpdateCompleteListener( _id -> {
            loadEstadia();
        });
        EslyHotel.wrapper.loadSubController(extender, new ControlUserData(200,String.format(Util.getLangString("lbl_estadia_x"), codEstadia),201,Util.getLangString("btn_extender"),1));
    }

    @FXML
    private void pagosButtonClicked() {
        
        // Payments only affect the payments summary, so just that box is rebuilt. setEstadia runs
        // before the screen is shown.
        PagosController pagos = new PagosController();
        pagos.setUpdateCompleteListener( _id -> {            
            loadResumenPagos();
        });
        pagos.setEstadia(codEstadia);
        EslyHotel.wrapper.loadSubController(pagos, new ControlUserData(200,String.format(Util.getLangString("lbl_estadia_x"), codEstadia),201,Util.getLangString("mnu_pagos"),1));
    }
    
    @FXML
    private void ventasButtonClicked() {
        
        // Only the sales summary is rebuilt after sales change.
        EstadiaVentasController ventas = new EstadiaVentasController(codEstadia,0);
        ventas.setUpdateListener( _id -> {
            loadResumenVentas();
        });
        EslyHotel.wrapper.loadSubController(ventas, new ControlUserData(200,String.format(Util.getLangString("lbl_estadia_x"), codEstadia),201,Util.getLangString("mnu_ventas"),1));
        
    }

    @FXML
    private void facturasButtonClicked() {
        
        // Only the invoices summary is rebuilt after invoices change.
        EstadiaFacturasController facturas = new EstadiaFacturasController(codEstadia,0);
        facturas.setUpdateListener( _id -> {
            loadResumenFacturas();
        });
        EslyHotel.wrapper.loadSubController(facturas, new ControlUserData(200,String.format(Util.getLangString("lbl_estadia_x"), codEstadia),201,Util.getLangString("lbl_facturas"),1));
        
    }
    
    @FXML
    private void cerrarButtonClicked() {
        
        // After closing, the stay is reloaded so the buttons switch to their closed state, and the
        // id received from the close screen is passed on to the opener.
        CerrarEstadiaController cerrar = new CerrarEstadiaController(codEstadia);
        cerrar.setClosedListener(_id -> {
            loadEstadia();
            if( mustRefreshListener!=null )
                mustRefreshListener.updateComplete(_id);
        });
        EslyHotel.wrapper.loadSubController(cerrar, new ControlUserData(200,String.format(Util.getLangString("lbl_estadia_x"), codEstadia),201,"",1));
    }
    
    /**
     * Undoes Cerrar estadía: the stay, its last room segment and its room are open again. The
     * function refuses it while another stay holds the room.
     */
    @FXML
    private void restaurarButtonClicked() {
        
        EslyHotel.wrapper.showConfirmBox( Util.getLangString("msg_esta_seguro") );
        // Runs only after confirmation. On failure the rollback runs and nothing is reloaded.
        // After a commit the stay is reloaded, so restore hides and the other actions reappear.
        EslyHotel.wrapper.setConfirmOKClicked(()-> {
            
            Transaction t = new Transaction("sp_restaurarestadia");
            t.addInteger("_codestadia",codEstadia,false);
            t.addVarchar("_login",data.currentUser);
            data.beginTransaction();
            
            if( !data.executeFunction(t) ) {
                data.rollbackTransaction();
                Util.showFooterMessage(t.lastError,3,false);
                return;
            }
            data.commitTransaction();
            
            loadEstadia();
            if( mustRefreshListener!=null )
                mustRefreshListener.updateComplete(codEstadia);
            Util.showFooterMessage("msg_operacion_ok",1,true);
        });
    }
    
    private void loadResumenVentas() {
        
        ObservableList<Venta.Producto> resumenVentas = FXCollections.observableArrayList();
        data.getEstadiaResumenVentas(codEstadia, resumenVentas);
        
        ventasBox.getChildren().clear();
        for(Venta.Producto vp : resumenVentas) {
            SimpleTotalRowController vController = new SimpleTotalRowController();
            vController.loadTotalData(vp.nombreProducto,vp.total);
            ventasBox.getChildren().add( vController );
        }
    }

    /**
     * Invoiced totals grouped by product name, one row each, read as Venta.Producto rows like the
     * sales summary.
     */
    private void loadResumenFacturas() {
                
        ObservableList<Venta.Producto> resumenFacturas = FXCollections.observableArrayList();
        data.getEstadiaResumenFacturas(codEstadia, resumenFacturas);
                
        facturasBox.getChildren().clear();
        for(Venta.Producto vp : resumenFacturas) {
            SimpleTotalRowController vController = new SimpleTotalRowController();
            vController.loadTotalData(vp.nombreProducto,vp.total);
            facturasBox.getChildren().add( vController );
        }
    }
    
    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    public void setMustRefreshListener(EslyHotel.UpdateCompleteListener _listener) {
        mustRefreshListener = _listener;
    }
}
