package widget

import android.view.MenuItem
import menu.MenuEntry
import menu.MenuModel

// Told when the pointer moves onto and off an item of a shown menu.
interface ItemHoverListener {
    fun onHoverEnter(m: MenuModel, o: MenuEntry)

    fun onHoverExit(m: MenuModel, item: MenuItem)
}
