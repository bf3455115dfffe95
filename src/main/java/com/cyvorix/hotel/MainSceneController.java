/*
 * Acts as the root controller of the main window. It swaps one view at a time into mainContainer
 * and keeps a stack of earlier views for the title bar's back button. It also slides the content
 * pane down to reveal a menu bar, which is built from data.permisos after login. Menu clicks reach
 * handleSubMenuOption, which maps each submenu ID to a new controller and passes it to
 * loadController. The same class shows timed footer messages and a confirm box whose callbacks are
 * set by other views.
 */
package com.cyvorix.hotel;

import com.cyvorix.hotel.db.MenuBarItem;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.gestion.CuentasPorCobrarController;
import com.cyvorix.hotel.gestion.NotasCreditoClienteController;
import com.cyvorix.hotel.gestion.NotasDebitoClienteController;
import com.cyvorix.hotel.inicio.DashboardController;
import com.cyvorix.hotel.inicio.InicioController;
import com.cyvorix.hotel.inicio.LoginController;
import com.cyvorix.hotel.operaciones.InsertEntradaController;
import com.cyvorix.hotel.operaciones.LimpiezaController;
import com.cyvorix.hotel.operaciones.ResumenController;
import com.cyvorix.hotel.otros.CajasController;
import com.cyvorix.hotel.otros.FacturacionController;
import com.cyvorix.hotel.otros.HuespedesController;
import com.cyvorix.hotel.otros.InventoryController;
import com.cyvorix.hotel.otros.POSController;
import com.cyvorix.hotel.reportes.EgresosController;
import com.cyvorix.hotel.reportes.LibroHuespedesController;
import com.cyvorix.hotel.reportes.OcupacionMensualController;
import com.cyvorix.hotel.reportes.PagosController;
import com.cyvorix.hotel.reportes.SituacionActualController;
import com.cyvorix.hotel.reportes.VentasController;
import com.cyvorix.hotel.reservaciones.ConfirmarController;
import com.cyvorix.hotel.reservaciones.DisponibilidadController;
import com.cyvorix.hotel.reservaciones.UpdateReservacionController;
import com.cyvorix.hotel.restaurante.CocinaController;
import com.cyvorix.hotel.restaurante.OrdenesController;
import com.cyvorix.hotel.settings.AcercaController;
import com.cyvorix.hotel.settings.BancosController;
import com.cyvorix.hotel.settings.Cajas;
import com.cyvorix.hotel.settings.CambiarPasswordController;
import com.cyvorix.hotel.settings.CaracteristicasController;
import com.cyvorix.hotel.settings.ClientesController;
import com.cyvorix.hotel.settings.DbConnectionController;
import com.cyvorix.hotel.settings.EntradasInventarioController;
import com.cyvorix.hotel.settings.HabitacionesController;
import com.cyvorix.hotel.settings.ImpuestosController;
import com.cyvorix.hotel.settings.MesasController;
import com.cyvorix.hotel.settings.MonedasController;
import com.cyvorix.hotel.settings.NivelesController;
import com.cyvorix.hotel.settings.ProductosController;
import com.cyvorix.hotel.settings.ResetearController;
import com.cyvorix.hotel.settings.ServiciosController;
import com.cyvorix.hotel.settings.TarifasController;
import com.cyvorix.hotel.settings.TarjetasController;
import com.cyvorix.hotel.settings.TemporadasController;
import com.cyvorix.hotel.settings.TiposEgresoController;
import com.cyvorix.hotel.settings.TiposHabitacionController;
import com.cyvorix.hotel.settings.TiposProductoController;
import com.cyvorix.hotel.settings.UbicacionesController;
import com.cyvorix.hotel.settings.UsuariosController;
import com.cyvorix.hotel.settings.ValoresController;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.util.Duration;

public class MainSceneController implements Initializable
{
    /**
     * Holds at most one child, the current view. It is also the node the menu transitions move
     * down and up to uncover and cover the menu bar.
     */
    @FXML AnchorPane mainContainer;
    @FXML TitleBarController titleBar;
    @FXML MenuBarController menuBar;
    @FXML ImageView messageImage;
    @FXML Label messageLabel;
    @FXML HBox messageBox;
    @FXML HBox confirmBox;
    @FXML Region shadowLayer;
    @FXML Label confirmBoxLabel;
    
    /**
     * Changes as soon as openMenu or closeMenu is called, not when the animation ends. Only
     * menuBar's disabled flag waits for the animation to finish.
     */
    private boolean isMenuVisible = false;
    /**
     * Each transition is built on first use and then replayed, so their settings are fixed after
     * the first open or close.
     */
    private TranslateTransition openMenuTransition;
    private TranslateTransition closeMenuTransition;
    private TranslateTransition openMessageTransition;
    private TranslateTransition closeMessageTransition;
    
    /**
     * Distance in pixels the content pane slides down to show the menu. The open and close
     * transitions both use it, so the pane always returns to y 0.
     */
    private final int menuHeight = 200;
    public ResourceBundle res;
    /**
     * Replaced by a new Timer whenever a message arrives while the box is visible, and set to null
     * once the box hides. The callback compares its identity to tell the current message from
     * older ones.
     */
    private Timer hideMessageBoxTimer;
    private boolean isMessageBoxVisible = false;
    private EslyHotel.ClickListener confirmOKListener = null;
    private EslyHotel.ClickListener confirmCancelListener = null;
    /**
     * Earlier views pushed by loadSubController, newest on top. loadController empties it.
     */
    private Stack<Node> nodeQueue = null;
    /**
     * 140 ms, shared by every slide animation in this class.
     */
    private final Duration standardDuration = new Duration(140);
    /**
     * SubMenuID of the last view loaded through loadController with menu info. It starts at 0, and
     * logout sets it to -1.
     */
    private int lastSubmenuID = 0;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {   
        // Kept before any wiring because the settings listener, loadInicio and loadPermisos all
        // read localized strings from it.
        res = rb;
        nodeQueue = new Stack<>();

        // Listeners are attached first. The login view is then shown with the title bar hidden,
        // and the menus are only filled once login completes.
        initializeTitleBar();
        initializeMenuBar();
        loadLoginView();
    }
    
    private void initializeTitleBar()
    {
        // The back button is only shown while nodeQueue has entries, so this call always has a
        // view to pop.
        titleBar.setBackButtonListener(() -> {
            historyGoBack();
        });
        
        titleBar.setMenuButtonListener(() -> {
            if (isMenuVisible)
            {
                closeMenu();
            }
            else
            {
                openMenu();
            }   
        });

        // Calls loadController directly rather than handleSubMenuOption, so it skips the same-view
        // check. It always rebuilds the values view and records 3006 as the last submenu, with
        // type 2 like the settings menu items.
        titleBar.setSettingsButtonListener(() -> {
            
            if (isMenuVisible)
            {
                closeMenu();
            }
            
            loadController(new ValoresController(), 
                            new ControlUserData(3000, res.getString("lbl_sistema"), 
                                                3006, res.getString("mnu_valores"), 2));
            
        });
        
        // Closes the menu first, so the pane slides back up before logout replaces the content
        // with the login view.
        titleBar.setUserButtonListener(() -> {
            
            if (isMenuVisible)
            {
                closeMenu();
            }
            logout();
        });
    }
    
    /**
     * Brings back the previous view. The popped node is re-enabled and shown with enqueue false,
     * so the view being left is dropped rather than pushed. Titles come from the ControlUserData
     * stored in the node's user data. The stack must not be empty; the back button that calls this
     * is only visible while it has entries.
     */
    public void historyGoBack()
    {
        Node node = nodeQueue.pop();
        node.setDisable(false);
        loadSubController(node, false, (ControlUserData)node.getUserData());
        
        // Once the last saved view is on screen again, there is nothing left to go back to.
        if (nodeQueue.size() == 0 && titleBar.isBackButtonVisible)
        {
            titleBar.hideBackButton();
        }
        if(isMenuVisible)
        {
            closeMenu();
        }
    }
    
    private void initializeMenuBar()
    {
        // Each submenu click becomes one ControlUserData: the top menu ID and name from the
        // listener, plus the clicked item's ID, name and type.
        menuBar.setSubMenuClickListener((_menuID, _menuName, _item) -> {
            handleSubMenuOption(new ControlUserData(_menuID, _menuName,
                                                    _item.MenuID, _item.MenuName, 
                                                    _item.MenuType));
        });
    }
    
    /**
     * Maps a submenu ID to a new view instance and shows it as a fresh root through
     * loadController. An ID with no case loads nothing and leaves lastSubmenuID as it was, but the
     * menu still closes. Example: picking 502 while 502 is shown only closes the menu. Picking 503
     * instead builds a PagosController, records 503 and then closes the menu.
     */
    private void handleSubMenuOption(ControlUserData _data)
    {
        // No cargar controlador si es el mismo
        if (lastSubmenuID == _data.SubMenuID)
        {
            closeMenuIfNeeded();
            return;
        }
        
        switch (_data.SubMenuID)
        {
            case 101:
                loadController(new InicioController(), _data);
                break;
            case 102:
                loadController(new DashboardController(), _data);
                break;
            case 201: // OperacionesResumen
                loadController(new ResumenController(), _data);   
                break;
            case 202:
                loadController(new InsertEntradaController(), _data);
                break;
            case 210:
                loadController(new LimpiezaController(), _data);
                break;
            case 301: // ReservacionesControl
                loadController(new UpdateReservacionController(0), _data);
                break;
            case 302:
                loadController(new ConfirmarController(), _data);
                break;
            case 304:
                // Other ResumenController classes are named by full package, because the import
                // binds the simple name to the operaciones one. Cases 201, 304, 701 and 801 each
                // use a different class.
                loadController(new com.cyvorix.hotel.reservaciones.ResumenController(), _data);
                break;
            case 307:
                loadController(new DisponibilidadController(), _data);
                break;
            case 501: // ReportesSituacionActual
                loadController(new SituacionActualController(), _data);
                break;
            case 502:
                loadController(new VentasController(), _data);
                break;
            case 503:
                loadController(new PagosController(), _data);
                break;
            case 504:
                loadController(new OcupacionMensualController(), _data);
                break;
            case 505:
                loadController(new EgresosController(), _data);
                break;
            case 506:
                loadController(new LibroHuespedesController(), _data);
                break;
            case 601:
                loadController(new HuespedesController(), _data);
                break;
            case 602:
                loadController(new CajasController(), _data);
                break;
            case 603:
                loadController(new POSController(), _data);
                break;
            case 604:
                loadController(new FacturacionController(), _data);
                break;
            case 605:
                loadController(new InventoryController(), _data);
                break;
            case 701:
                loadController(new com.cyvorix.hotel.gestion.ResumenController(), _data);
                break;
            case 702:
                loadController(new CuentasPorCobrarController(), _data);
                break;
            case 703:
                loadController(new NotasDebitoClienteController(), _data);
                break;
            case 704:
                loadController(new NotasCreditoClienteController(), _data);
                break;
            case 801:
                loadController(new com.cyvorix.hotel.restaurante.ResumenController(), _data);
                break;
            case 802:
                // Cases 802 and 804 build the same controller type. 802 passes null and 804 passes
                // data.currentUser.
                loadController(new OrdenesController(null), _data);
                break;
            case 803:
                loadController(new CocinaController(), _data);
                break;
            case 804:
                loadController(new OrdenesController(data.currentUser), _data);
                break;
            case 1001: // SettingsEstructura
                 loadController(new UbicacionesController(), _data);
                break;
            case 1002:
                loadController(new HabitacionesController(), _data);
                break;
            case 1003:
                loadController(new TiposHabitacionController(), _data);
                break;
            case 1004:
                loadController(new CaracteristicasController(), _data);
                break;
            case 2001: // SettingsTarifas
                loadController(new TemporadasController(), _data);
                break;
            case 2002:
                loadController(new ServiciosController(), _data);
                break;
            case 2003:
                loadController(new TarifasController(), _data);
                break;
            case 3001: // SettingsSystem
                loadController(new CambiarPasswordController(), _data);
                break;
            case 3002:
                 loadController(new NivelesController(), _data);
                break;
            case 3003:
                loadController(new UsuariosController(), _data);
                break;
            case 3004:
                loadController(new AcercaController(), _data);
                break;
            case 3005:
                loadController(new DbConnectionController(), _data);
                break;
            case 3006:
                loadController(new ValoresController(), _data);
                break;
            case 3007:
                loadController(new ResetearController(), _data);
                break;
            case 4001: // SettingsGestion
                loadController(new ClientesController(), _data);
                break;
            case 4002:
                loadController(new BancosController(), _data);
                break;
            case 4003:
                loadController(new TarjetasController(), _data);
                break;
            case 4004:
                loadController(new Cajas(), _data);
                break;
            case 4005:
                 loadController(new MonedasController(), _data);
                break;
            case 4006:
                loadController(new TiposEgresoController(), _data);
                break;
            case 4008:
                loadController(new ImpuestosController(), _data);
                break;
            case 5001: // SettingsProductos
                loadController(new TiposProductoController(), _data);
                break;
            case 5002:
                loadController(new ProductosController(), _data);
                break;
            case 5003:
                loadController(new EntradasInventarioController(), _data);
                break;
            case 6001: // SettingsRestaurante
                 loadController(new MesasController(), _data);
                break;
        }
        
        // Runs after every case, including an unmatched ID.
        closeMenuIfNeeded();
    }
    
    private void closeMenuIfNeeded()
    {
        if(isMenuVisible)
        {
            closeMenu();
        }
    }
    
    /**
     * Slides the whole content pane from y 0 to menuHeight, uncovering the menu bar behind it.
     * menuBar is enabled only when the slide finishes, so it takes no input while it is moving.
     */
    private void openMenu()
    {
        if(openMenuTransition == null)
        {
            openMenuTransition = new TranslateTransition(standardDuration, mainContainer);
            openMenuTransition.setFromY(0);
            openMenuTransition.setToY(menuHeight);
            openMenuTransition.setAutoReverse(false);
            openMenuTransition.setInterpolator(Interpolator.EASE_BOTH);
            // The handler is attached once, together with the lazily built transition.
            openMenuTransition.setOnFinished((ActionEvent event) -> {
                menuBar.setDisable(false);
            });
        }
        openMenuTransition.play();
        titleBar.rotateDropDownImageDown();
        isMenuVisible = true;
    }
    
    /**
     * Mirrors openMenu. menuBar is disabled only after the pane has slid back over it.
     */
    private void closeMenu()
    {
        if(closeMenuTransition == null)
        {
            closeMenuTransition = new TranslateTransition(standardDuration, mainContainer);
            closeMenuTransition.setFromY(menuHeight);
            closeMenuTransition.setToY(0);
            closeMenuTransition.setAutoReverse(false);
            closeMenuTransition.setInterpolator(Interpolator.EASE_BOTH);
            closeMenuTransition.setOnFinished((ActionEvent event) -> {
                menuBar.setDisable(true);
            });
        }
        closeMenuTransition.play();
        titleBar.rotateDropDownImageUp();
        isMenuVisible = false;
    }
    
    /**
     * Shows a node as a new root view. The old view is disabled and removed, and the back history
     * is cleared. The menu info is stored as the node's user data, which historyGoBack reads
     * later. Null menu info, used by the login and connection views, leaves the titles and
     * lastSubmenuID unchanged.
     */
    public void loadController(Node _node, ControlUserData _menuInfo)
    {
        // The container keeps a single child, so index 0 is the current view.
        if (mainContainer.getChildren().size() > 0)
        {
            Node node = mainContainer.getChildren().get(0);
            node.setDisable(true);
        }
        
        clearContainer();
        nodeQueue.clear();
        _node.setUserData(_menuInfo);
        mainContainer.getChildren().add(_node);
        
        // Stretches the view to the full height, with a 5-pixel margin left and right.
        // loadSubController applies the same anchors.
        AnchorPane.setTopAnchor(_node, (double)0);
        AnchorPane.setBottomAnchor(_node, (double)0);
        AnchorPane.setLeftAnchor(_node, (double)5);
        AnchorPane.setRightAnchor(_node, (double)5);

        if (_menuInfo != null)
        {
            lastSubmenuID = _menuInfo.SubMenuID;
            titleBar.setMenuText(_menuInfo.MenuName.toUpperCase());
            titleBar.setSubMenuText(_menuInfo.SubMenuName.toUpperCase());
        }
        
        // The history was just cleared, so no back target remains.
        if (titleBar.isBackButtonVisible)
        {
            titleBar.hideBackButton();
        }
    }
    
    /**
     * Pushes the current view first, so the back button can return to it.
     */
    public void loadSubController(Node _node, ControlUserData _menuInfo)
    {
        loadSubController(_node, true, _menuInfo);
    }
    
    /**
     * Replaces the shown view without clearing the history. With enqueue true, the current view is
     * disabled and pushed; with false, as from historyGoBack, it is simply discarded. Unlike
     * loadController, this leaves lastSubmenuID alone. Example: with root 601 shown, loading a sub
     * view makes the stack size 1, and the back button appears.
     */
    public void loadSubController(Node _node, boolean _enqueueExistingNode, ControlUserData _menuInfo)
    {
        if (_enqueueExistingNode && mainContainer.getChildren().size() > 0)
        {
            Node node = mainContainer.getChildren().get(0);
            node.setDisable(true);
            nodeQueue.push(node);
        }
        
        clearContainer();
        _node.setUserData(_menuInfo);
        mainContainer.getChildren().add(_node);
        
        AnchorPane.setTopAnchor(_node, (double)0);
        AnchorPane.setBottomAnchor(_node, (double)0);
        AnchorPane.setLeftAnchor(_node, (double)5);
        AnchorPane.setRightAnchor(_node, (double)5);
        
        if (_menuInfo != null)
        {
            titleBar.setMenuText(_menuInfo.MenuName.toUpperCase());
            titleBar.setSubMenuText(_menuInfo.SubMenuName.toUpperCase());
        }
        
        // The button appears only when there is something to return to, and the visibility check
        // avoids showing it twice.
        if (nodeQueue.size() > 0 && !titleBar.isBackButtonVisible)
        {
            titleBar.showBackButton();
        }
    }
    
    private void clearContainer()
    {
        mainContainer.getChildren().clear();
    }
    
    /**
     * Runs once login completes. It builds the menus from permissions, loads values through data,
     * and fills the title bar from data. It then shows the home summary with codes 100 and 101,
     * which also sets lastSubmenuID to 101.
     */
    private void loadInicio()
    {
        titleBar.setVisible(true);
        loadPermisos();
        loadValores();
        titleBar.setHotelName(data.nombreHotel);
        titleBar.setUserName(data.currentUser);
        loadController(new InicioController(), new ControlUserData(100, res.getString("lbl_inicio"), 
                                                                   101, res.getString("lbl_resumen"), 1));
    }
    
    private void loadLoginView()
    {
        // Hidden so the back, menu, settings and user buttons cannot be used before login.
        titleBar.setVisible(false);
        LoginController loginView = new LoginController();
        // The settings action on the login screen swaps in the connection view. Saving there
        // returns here, so the two views alternate until login completes.
        loginView.setSettingsListener(this::loadDbConnectionView);
        loginView.setLoginCompleteListener(() -> {
            loadInicio();
        });
        loadController(loginView, null);
    }
    
    /**
     * Clears the current user and sets lastSubmenuID to -1, which matches no menu ID. loadInicio
     * sets it to 101 after the next login.
     */
    private void logout()
    {
        data.currentUser = null;
        lastSubmenuID = -1;
        loadLoginView();
    }
    
    private void loadDbConnectionView()
    {
        clearContainer();
        DbConnectionController cs = new DbConnectionController();
        cs.setSavedListener(() -> {
            loadLoginView();
        });
        loadController(cs, null);
    }

    /**
     * Builds both menus from parallel tables filtered by data.permisos. The top code at
     * menuCodeArray[i][j] owns row j of the home table when i is 0, or of the settings table when
     * i is 1. Each title array must match its code array index by index. Example: home index 3
     * holds 700, so its entries come from {701, 702, 703, 704}. A user with permissions 700 and
     * 702 sees that menu with only the 702 entry.
     */
    private void loadPermisos()
    {
        int[][] menuCodeArray = 
        {
            {100, 200, 300, 700, 800, 500, 600}, // Menú Inicio
            {1000, 2000, 4000, 5000, 6000, 3000}, // Menú Ajustes
        };
        
        String[][] menuTitleArray = 
        {
            {res.getString("lbl_inicio"), res.getString("mnu_operaciones"), res.getString("mnu_reservaciones"), 
             res.getString("mnu_gestion"), res.getString("mnu_restaurante"), res.getString("mnu_reportes"), 
             res.getString("lbl_otros")}, // Menú Inicio
            {res.getString("mnu_estructura"), res.getString("mnu_tarifas"),
             res.getString("mnu_gestion"), res.getString("mnu_productos"), 
             res.getString("mnu_restaurante"), res.getString("lbl_sistema")}, // Menú Ajustes
        };
        
        int[][] homeSubMenuCodeArray = 
            {
                {101, 102},
                {201, 202, 210},
                {304, 307, 301, 302},
                {701, 702, 703, 704},
                {801, 802, 803, 804},
                {501, 502, 503, 504, 505, 506},
                {601, 602, 603, 604, 605},
            };
        
        String[][] homeSubMenuTitleArray = 
            {
                {res.getString("lbl_resumen"), res.getString("mnu_consola")},
                {res.getString("lbl_resumen"), res.getString("mnu_nueva_entrada"), res.getString("mnu_limpieza")},
                {res.getString("lbl_resumen"), res.getString("mnu_disponibilidad"), res.getString("mnu_nueva"), res.getString("mnu_confirmar_anular")},
                {res.getString("lbl_resumen"), res.getString("mnu_cuentas_cobrar"), res.getString("mnu_notas_debito"), res.getString("mnu_notas_credito")},
                {res.getString("lbl_resumen"), res.getString("mnu_ordenes"), res.getString("mnu_cocina"), res.getString("mnu_mis_ordenes")},
                {res.getString("mnu_situacion_actual"), res.getString("mnu_ventas"), res.getString("mnu_pagos"), res.getString("mnu_ocupacion_mensual"), 
                    res.getString("mnu_egresos"), res.getString("mnu_libro_huespedes")},
                {res.getString("lbl_huespedes"), res.getString("mnu_cajas"), res.getString("mnu_punto_venta"), res.getString("mnu_facturacion"), res.getString("mnu_inventario")},
            };
        
        int[][] settingsSubMenuCodeArray =
            {
                {1004, 1001, 1003, 1002},
                {2001, 2002, 2003},
                {4001, 4002, 4003, 4005, 4004, 4006, 4008},
                {5001, 5002, 5003},
                {6001},
                {3002, 3003, 3006, 3005, 3007, 3001, 3004},
            };
        
        String[][] settingsSubMenuTitleArray = 
            {
                {res.getString("mnu_caracteristicas"), res.getString("mnu_ubicaciones"), res.getString("mnu_tipos_habitacion"), res.getString("mnu_habitaciones")},
                {res.getString("mnu_temporadas"), res.getString("mnu_servicios"), res.getString("mnu_tarifas")},
                {res.getString("mnu_clientes"), res.getString("mnu_bancos"), res.getString("mnu_tarjetas"), res.getString("mnu_monedas"),
                 res.getString("mnu_cajas"), res.getString("mnu_tipos_egreso"), res.getString("mnu_impuestos")},
                {res.getString("mnu_tipos_producto"), res.getString("mnu_productos_servicios"), res.getString("mnu_entradas_producto")},
                {res.getString("mnu_mesas")},
                {res.getString("lbl_niveles"), res.getString("mnu_usuarios"), res.getString("mnu_valores"),
                 res.getString("mnu_conexion"), res.getString("mnu_resetear"), res.getString("lbl_password"), res.getString("mnu_about")}
            };
        
        // Empties the lists first, so a later login does not append to the previous user's menus.
        menuBar.reset();
        for (int i = 0; i < menuCodeArray.length; i++)
        {
            for (int j = 0; j < menuCodeArray[i].length; j++)
            {
                // Codes 100 and 3000 are added whatever the permissions are. A top menu that
                // passes this check is added even when none of its entries pass.
                if (menuCodeArray[i][j] == 100 || menuCodeArray[i][j] == 3000 || data.permisos.contains(menuCodeArray[i][j]))
                {
                    MenuBarItem menu = new MenuBarItem(menuCodeArray[i][j], menuTitleArray[i][j], 1);

                    if (i == 0) // Menú 'Inicio'
                    {
                        for (int k = 0; k < homeSubMenuCodeArray[j].length; k++)
                        {
                            // Entry 101 is always kept, so the home menu always offers its
                            // summary.
                            if (homeSubMenuCodeArray[j][k] == 101 || data.permisos.contains(homeSubMenuCodeArray[j][k]))
                            {
                                // Home entries carry type 1 and settings entries type 2.
                                // handleSubMenuOption receives this value as the MenuType of
                                // ControlUserData.
                                menu.subMenus.add(new MenuBarItem(homeSubMenuCodeArray[j][k], 
                                                                  homeSubMenuTitleArray[j][k], 
                                                                  1));
                            }
                        }
                        menuBar.homeMenuList.add(menu);
                    }
                    else // (i == 1) Menú 'Ajustes'
                    {
                        for (int k = 0; k < settingsSubMenuCodeArray[j].length; k++)
                        {
                            // Codes 3001, 3004 and 3005 are listed for every user, under the
                            // system menu, which code 3000 always adds.
                            if (settingsSubMenuCodeArray[j][k] == 3001 || settingsSubMenuCodeArray[j][k] == 3004 || settingsSubMenuCodeArray[j][k] == 3005 
                                    || data.permisos.contains(settingsSubMenuCodeArray[j][k]))
                            {
                                menu.subMenus.add(new MenuBarItem(settingsSubMenuCodeArray[j][k], 
                                                                  settingsSubMenuTitleArray[j][k], 
                                                                  2));
                            }
                        }
                        
                        menuBar.settingsMenuList.add(menu);
                    }
                }
            }
        }
        
        // Called only after both lists are filled.
        menuBar.showFirstOption();
    }
    
    /**
     * Shows a footer message. _type 1 uses the info icon, 2 the warning icon, and any other value
     * the error icon. _delay is the milliseconds before hiding, as Timer.schedule takes. The box
     * slides in from 40 px below only if it is hidden. Otherwise the text is swapped and the
     * countdown restarts. Example: a message at t=0 with delay 3000, then another at t=1000 with
     * delay 3000, keeps the box up until about t=4000.
     */
    public void showFooterMessage(String _message, int _type, int _delay)
    {
        switch (_type)
        {
            case 1:
                messageImage.setImage(new Image("com/cyvorix/hotel/resources/info.png"));
                break;
            case 2:
                messageImage.setImage(new Image("com/cyvorix/hotel/resources/warning.png"));
                break;
            default:
                messageImage.setImage(new Image("com/cyvorix/hotel/resources/error.png"));
                break;
        }
        
        messageLabel.setText(_message);
        messageBox.setVisible(true);
        
        // Both message transitions are built on the first call and reused after that.
        if(openMessageTransition == null)
        {
            openMessageTransition = new TranslateTransition(standardDuration);
            openMessageTransition.setFromY(40);
            openMessageTransition.setToY(0);
            openMessageTransition.setNode(messageBox);
        }
        
        if(closeMessageTransition == null)
        {
            closeMessageTransition = new TranslateTransition(standardDuration);
            closeMessageTransition.setFromY(0);
            closeMessageTransition.setToY(40);
            closeMessageTransition.setNode(messageBox);
        }
        
        // Null on the first call and after every hide, so a fresh timer is made here.
        if (hideMessageBoxTimer == null)
        {
            hideMessageBoxTimer = new Timer();
        }
        
        if(!isMessageBoxVisible)
        {
            isMessageBoxVisible = true;
            openMessageTransition.play();
        }
        else
        {
            // Cancelling drops the earlier message's pending hide. A new Timer is needed because a
            // cancelled java.util.Timer accepts no more tasks.
            hideMessageBoxTimer.cancel();
            hideMessageBoxTimer = new Timer();
        }
        
        // Captured so the callback can tell whether its timer still belongs to the current
        // message.
        Timer timer = hideMessageBoxTimer;
        hideMessageBoxTask task = new hideMessageBoxTask();
        // The timer fires on its own thread; the box is closed on the FX thread, unless a newer
        // message has replaced the timer in the meantime.
        task.setScheduleCompleteListener(() -> Platform.runLater(() -> {
            // Covers a task that fired just before a newer message cancelled its timer. Its queued
            // runLater then finds a different timer and leaves the box up.
            if (hideMessageBoxTimer != timer) return;
            hideMessageBoxTimer.cancel();
            hideMessageBoxTimer = null;
            isMessageBoxVisible = false;
            closeMessageTransition.play();
        }));
        
        hideMessageBoxTimer.schedule(task, _delay);
    }
    
    /**
     * Loads values through data, called from loadInicio after the menus are built.
     */
    private void loadValores()
    {
        data.loadValores();
    }
    
    /**
     * Shows the confirm panel and the shadow layer with a new slide-up transition on each call.
     * Callers set the listeners through setConfirmOKClicked and setConfirmCancelClicked before the
     * user answers. Closing the box clears both, so each question needs them set again.
     */
    public void showConfirmBox(String _question)
    {
        confirmBoxLabel.setText(_question);
        shadowLayer.setVisible(true);
        
        TranslateTransition openConfirmBox = new TranslateTransition(standardDuration);
        openConfirmBox.setFromY(40);
        openConfirmBox.setToY(0);
        openConfirmBox.setNode(confirmBox);
        openConfirmBox.play();
        confirmBox.setDisable(false);
    }
    
    @FXML
    private void confirmOKClicked()
    {
        // The listener runs before the box closes. Listeners set from inside this callback are
        // cleared by closeConfirmBox right after.
        if (confirmOKListener != null)
        {
            confirmOKListener.Clicked();
        }
        
        closeConfirmBox();
    }
   
    @FXML
    private void confirmCancelClicked()
    {
        // Same order as the OK path. Cancel also runs its listener first and then clears both.
        if (confirmCancelListener != null)
        {
            confirmCancelListener.Clicked();
        }
        
        closeConfirmBox();
    }
    
    /**
     * Builds a new transition to slide the box 40 px down. It clears both listeners, hides the
     * shadow and disables the box, so a stale callback cannot fire on the next question.
     */
    private void closeConfirmBox()
    {
        TranslateTransition closeConfirmBox = new TranslateTransition(standardDuration);
        closeConfirmBox.setFromY(0);
        closeConfirmBox.setToY(40);
        closeConfirmBox.setNode(confirmBox);
        closeConfirmBox.play();
        
        confirmOKListener = null;
        confirmCancelListener = null;
        shadowLayer.setVisible(false);
        confirmBox.setDisable(true);
    }
    
    /**
     * Stored until the box closes, then reset to null.
     */
    public void setConfirmOKClicked(EslyHotel.ClickListener _listener)
    {
        confirmOKListener = _listener;
    }
    
    /**
     * Stored until the box closes, then reset to null.
     */
    public void setConfirmCancelClicked(EslyHotel.ClickListener _listener)
    {
        confirmCancelListener = _listener;
    }
    
    /**
     * A TimerTask runs on the timer's background thread. It only forwards to its listener, which
     * moves the UI work to the FX thread with Platform.runLater. With no listener set, it does
     * nothing.
     */
    private class hideMessageBoxTask extends TimerTask
    {
        private scheduleCompleteListener scheduleListener;
        @Override
        public void run() 
        {
            if(scheduleListener != null)
            {
                scheduleListener.scheduleComplete();
            }
        }
        
        public void setScheduleCompleteListener(scheduleCompleteListener _listener)
        {
            scheduleListener = _listener;
        }
    }
    
    /**
     * Callback that the hide task invokes from the timer thread.
     */
    private interface scheduleCompleteListener 
    { 
        void scheduleComplete(); 
    }
 
}
