package com.cyvorix.hotel;

import com.cyvorix.hotel.db.MenuBarItem;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

/**
 * Menu Component
 */
public class MenuBarController extends AnchorPane {

    @FXML
    Button homeButton, settingsButton;

    @FXML
    ListView<MenuBarItem> menuList;
    
    @FXML
    FlowPane subMenuList;

    private ToggleButton lastSubMenuSelected;

    private final double opacitySelected=1.0, opacityNormal=0.6;

    /**
     * Compared by the two button handlers, which skip reloading the list when the requested type
     * is already shown.
     */
    private int menuTypeSelected=1;/*Home:1;Settings:2;*/
    
    private int menuIDSelected;
    private String menuNameSelected;
    private int subMenuIDSelected;

    public ObservableList<MenuBarItem> homeMenuList=FXCollections.observableArrayList();
    public ObservableList<MenuBarItem> settingsMenuList=FXCollections.observableArrayList();
    
    //Listener para el clic sobre una opción del menú
    private MenuClickListener menuClickListener;
    //Listener para el clic sobre una opción del sub-menú
    private SubMenuClickListener subMenuClickListener;

    public MenuBarController() {
        // initializeUI runs only when the FXML loaded, because it needs the injected menuList;
        // otherwise no handlers are installed.
        if (Util.loadFXML(this, "MenuBar.fxml")) {
            initializeUI();
        }
    }

    private void initializeUI() {
        //Estableciendo el CellFactory de la lista
        menuList.setCellFactory((ListView<MenuBarItem> l) -> new MenuBarCell());
        
        //Estableciendo el actionlistener de la lista
        menuList.setOnMouseClicked((event) -> {
            MenuBarItem item=menuList.getSelectionModel().getSelectedItem();
            //clic sin ninguna opcion seleccionada
            if (item==null) return;
            // Stored before loadSubMenus, because the sub-menu button handlers pass these values
            // on to subMenuClickListener.
            menuIDSelected=item.MenuID;
            menuNameSelected=item.MenuName;
            if (menuClickListener!=null) menuClickListener.optionClicked(item);
            loadSubMenus(item);
        });
    }

    /**
     * Listener para el clic por cada opcion del menu
     * @param _listener el listener para el clic por cada opcion del menu
     */
    public void setMenuClickListener(MenuClickListener _listener) {
        this.menuClickListener=_listener;
    }
    
    /**
     * Listener para el clic por cada opcion del sub menu
     * @param _listener el listener para el clic por cada opcion del sub menu
     */
    public void setSubMenuClickListener(SubMenuClickListener _listener) {
        this.subMenuClickListener=_listener;
    }
    
    /**
     * Mostrar la primera opcion del menu (botón "home" y submenu de la primera opción)
     */
    public void showFirstOption() {
        // Switches to the home list and clears the old selection before selecting the first row.
        showHomeOptions();
        menuList.getSelectionModel().select(0);
        // Requires homeMenuList to be filled first; an empty list makes get(0) throw.
        loadSubMenus(homeMenuList.get(0));

        menuIDSelected=homeMenuList.get(0).MenuID;
        menuNameSelected=homeMenuList.get(0).MenuName;
    }
    
    /**
     * Cargar los sub menus de la opcion de menu seleccionada
     * @param _item el menubar item seleccionado
     */
    private void loadSubMenus(MenuBarItem _item) {
        subMenuList.getChildren().clear();
        // The old buttons were just removed, so the handler must not deselect a button that is no
        // longer shown.
        lastSubMenuSelected=null;
        
        for (MenuBarItem item : _item.subMenus) {
            final ToggleButton btn=new ToggleButton();
            btn.setText(item.MenuName.toUpperCase());
            btn.setId("menuListButton");
            btn.setSelected(false);

            btn.setUserData(item);
            subMenuList.getChildren().add(btn);
            
            btn.setOnAction((event) -> {
                // Single selection is kept by hand rather than with a ToggleGroup. Clicking the
                // already selected button unselects it but still notifies the listener.
                if (lastSubMenuSelected!=null) lastSubMenuSelected.setSelected(false);
                lastSubMenuSelected=btn;
                
                MenuBarItem data=(MenuBarItem) btn.getUserData();
                subMenuIDSelected=data.MenuID;
                
                if (subMenuClickListener!=null) subMenuClickListener.optionClicked(menuIDSelected, menuNameSelected, data);
                
            });
        }
    }
    
    private void clearSelections() {
        menuList.getSelectionModel().clearSelection();
        subMenuList.getChildren().clear();
        lastSubMenuSelected=null;
    }

    @FXML
    private void homeButtonClicked() {
        if (menuTypeSelected!=1) showHomeOptions();
    }
    
    private void showHomeOptions() {
        settingsButton.setOpacity(opacityNormal);
        homeButton.setOpacity(opacitySelected);
        
        //limpiar el menu
        clearSelections();
        
        menuList.setItems(homeMenuList);
        menuTypeSelected=1;
    }

    @FXML
    private void settingsButtonClicked() {
        if (menuTypeSelected!=2) showSettingsOptions();    
    }
    
    private void showSettingsOptions() {
        settingsButton.setOpacity(opacitySelected);
        homeButton.setOpacity(opacityNormal);
        
        //limpiar el menu
        clearSelections();
        
        menuList.setItems(settingsMenuList);
        menuTypeSelected=2;
    }
    
    public void reset(){
        homeMenuList.clear();
        settingsMenuList.clear();
        
        // -1 marks that nothing is selected. The name and menu type are left as they were.
        menuIDSelected=-1;
        subMenuIDSelected=-1;
    }
    
    public interface MenuClickListener{
        public void optionClicked(MenuBarItem _sender);
    }
    
    public interface SubMenuClickListener{
        public void optionClicked(int _menuID, String _menuName, MenuBarItem _sender);
    }

    private class MenuBarCell extends ListCell<MenuBarItem> {

        @Override
        protected void updateItem(MenuBarItem item, boolean empty) {
            // Must run first so the cell's item and empty state are current.
            super.updateItem(item, empty);

            // Applied to every cell, including empty ones, so all rows share the same style.
            setId("menuListCell");

            if (item!=null) setText(item.MenuName.toUpperCase());
            else setText(null);
        }
    }

}
