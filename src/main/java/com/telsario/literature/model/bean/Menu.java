/*
 * Holds a menu's id, name and pageFlag as plain strings.
 */
package com.telsario.literature.model.bean;

public class Menu {
    public String menuId;
    public String menuName;
    public String pageFlag;
}
