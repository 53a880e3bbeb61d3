package widget

import android.view.MenuItem
import menu.MenuEntry
import menu.MenuModel

// Told when the pointer moves onto and off an item of a shown menu.
interface ItemHoverListener {
    /**
     * Entering gives a MenuEntry; exiting gives only a plain MenuItem.
     */
    fun onHoverEnter(menu: MenuModel, entry: MenuEntry)

    fun onHoverExit(menu: MenuModel, item: MenuItem)
}
