package menuview

import menu.MenuModel

// Told when a menu closes and when a submenu is about to open; returning true takes over the
// submenu.
interface MenuViewCallback {
    /**
     * allMenusAreClosing is passed on unchanged from the close that triggered it.
     */
    fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean)

    fun onOpenSubMenu(menu: MenuModel): Boolean
}
