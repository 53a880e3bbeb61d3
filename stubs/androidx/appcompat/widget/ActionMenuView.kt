// Stand-in for AppCompat's ActionMenuView, the framework one plus the fields that are read:
// onMenuItemClickListener takes its item clicks, menuBuilderCallback is told of menu changes,
// overflowPopup shows its overflow items.
package androidx.appcompat.widget

import android.content.Context
import android.widget.PopupWindow
import menu.MenuCallback

/**
 * This extends the framework ActionMenuView, unlike AppCompat's, which extends LinearLayoutCompat.
 */
open class ActionMenuView(context: Context) : android.widget.ActionMenuView(context) {
    @JvmField
    var onMenuItemClickListener: Any? = null

    @JvmField
    var menuBuilderCallback: MenuCallback? = null

    @JvmField
    var overflowPopup: PopupWindow? = null
}
