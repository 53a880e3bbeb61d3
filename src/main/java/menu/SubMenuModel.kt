package menu

import android.view.SubMenu

// A submenu: its item is the entry that opens it, parentMenu the menu that entry sits in.
interface SubMenuModel : MenuModel, SubMenu {
    /**
     * Goes up one level; rootMenu on it reaches the top.
     */
    val parentMenu: MenuModel
}
