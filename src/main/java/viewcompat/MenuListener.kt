package viewcompat

import android.view.MenuItem
import menu.MenuModel

// Handles the items picked in a host's menu and hears when that menu closes.
interface MenuListener {
    /**
     * Returns true when the item was handled.
     */
    fun onMenuItemSelected(item: MenuItem): Boolean

    fun onMenuClosed(menu: MenuModel)
}
