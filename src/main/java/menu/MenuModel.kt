package menu

import android.view.Menu

// A menu that knows the menu it hangs from and can be closed along with its parents.
interface MenuModel : Menu {
    /**
     * The test closes a submenu by calling rootMenu on its parent, then close(false).
     */
    fun rootMenu(): MenuModel

    fun close(allMenusAreClosing: Boolean)
}
