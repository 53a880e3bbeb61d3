package menu

import android.view.MenuItem

// Told when an item of a menu is picked and when the menu changes its display mode.
interface MenuCallback {
    /**
     * Returns true when the pick was handled.
     */
    fun onItemSelected(menu: MenuModel, item: MenuItem): Boolean

    fun onModeChange(menu: MenuModel)
}
