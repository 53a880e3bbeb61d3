package menuview

import menu.MenuModel

// Shows a menu in a view; callback hears of its closing and of submenus opening.
open class MenuPresenterBase {
    /**
     * Stays null until a menu is attached; callback may also stay null.
     */
    @JvmField
    var menu: MenuModel? = null

    @JvmField
    var callback: MenuViewCallback? = null
}
