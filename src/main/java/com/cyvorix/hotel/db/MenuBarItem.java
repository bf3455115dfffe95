/*
 * Tree node for a menu bar, where each item holds an id, type and name, and subMenus, starting
 * empty, holds its children.
 */
package com.cyvorix.hotel.db;

import java.util.ArrayList;
import java.util.List;

public class MenuBarItem {

    public int MenuID;
    public int MenuType;
    public String MenuName;
    public List<MenuBarItem> subMenus = new ArrayList<>();
    
    public MenuBarItem(int _menuID, String _menuName, int _type) {
        MenuID = _menuID;
        MenuName = _menuName;
        MenuType = _type;
    }
}
