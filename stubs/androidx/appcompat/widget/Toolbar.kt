// Stand-in for AppCompat's Toolbar, the framework one plus the fields that are read: menuView
// shows its menu, menuHostHelper holds the listeners (menuProviders) its menu items go to (the
// menu view's onMenuItemClickListener points back at it).
package androidx.appcompat.widget

import android.content.Context
import callbacks.TargetCallback
import java.util.concurrent.CopyOnWriteArrayList

/**
 * This extends the framework Toolbar, unlike AppCompat's, which extends ViewGroup.
 */
open class Toolbar(context: Context) : android.widget.Toolbar(context) {
    @JvmField
    val menuView = ActionMenuView(context)

    @JvmField
    val menuHostHelper = MenuHostHelper()

    class MenuHostHelper {
        @JvmField
        val menuProviders: MutableList<Any> = CopyOnWriteArrayList()
    }

    init {
        menuView.onMenuItemClickListener = TargetCallback(this)
    }
}
