/*
 * Menu item that carries a module class, so a menu handler can read through getMenuClass which
 * clModuleAbstract subclass to add.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clModuleAbstract;

import javax.swing.JMenuItem;

class MenuItemAdd extends JMenuItem
{
    private final Class<? extends clModuleAbstract> menuClass;

    public MenuItemAdd (Class<? extends clModuleAbstract> menuClass)
    {
        this.menuClass = menuClass;
    }

    public MenuItemAdd (Class<? extends clModuleAbstract> menuClass, String text, int mnemonic)
    {
        // A null text falls back to the class's canonical name.
        super(text != null ? text : menuClass.getCanonicalName(), mnemonic);
        this.menuClass = menuClass;
    }

    public Class<? extends clModuleAbstract> getMenuClass ()
    {
        return menuClass;
    }
}
