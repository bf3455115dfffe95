/*
 * Carries a menu entry's ID and name, its sub-menu's ID and name, and a type code, all in public
 * mutable fields.
 */
package com.cyvorix.hotel;

public class ControlUserData {
    public int MenuID;
    public String MenuName;
    public int SubMenuID;
    public String SubMenuName;
    public int MenuType;
    
    /**
     * Copies each argument into its field without checks, so null names are kept as given.
     */
    public ControlUserData(int _menuID, String _menuName, int _subMenuID, String _subMenuName, int _type) {
        this.MenuID=_menuID;
        this.MenuName=_menuName;
        this.SubMenuID=_subMenuID;
        this.SubMenuName=_subMenuName;
        this.MenuType=_type;
    }
    
}
