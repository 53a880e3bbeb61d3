package appcompat

import android.view.Window
import menu.MenuModel

// The part of an activity that runs its compat action bar menus in its window.
class CompatDelegate(@JvmField val window: Window) {
    /**
     * No window callback means the close is not reported anywhere.
     */
    fun closeActionMenu(menu: MenuModel) {
        // 108 is the support action bar window feature
        window.callback?.onPanelClosed(108, menu)
    }
}
