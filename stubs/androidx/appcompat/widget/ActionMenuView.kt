// Stand-in for AppCompat's ActionMenuView, the framework one plus the fields the first commit
// reads: A the listener its item clicks go to, v the callback told of menu changes, u the popup
// showing its overflow items.
package androidx.appcompat.widget

import android.content.Context
import android.widget.PopupWindow
import menu.MenuCallback

open class ActionMenuView(context: Context) : android.widget.ActionMenuView(context) {
    @JvmField
    var A: Any? = null

    @JvmField
    var v: MenuCallback? = null

    @JvmField
    var u: PopupWindow? = null
}
