// Stand-in for AppCompat's Toolbar, the framework one plus the fields the first commit reads: a
// the ActionMenuView showing its menu, H the host of the listeners (H.c) its menu items go to
// (its menu view's A points back at it).
package androidx.appcompat.widget

import android.content.Context
import callbacks.TargetCallback
import java.util.concurrent.CopyOnWriteArrayList

open class Toolbar(context: Context) : android.widget.Toolbar(context) {
    @JvmField
    val a = ActionMenuView(context)

    @JvmField
    val H = MenuHost()

    class MenuHost {
        @JvmField
        val c: MutableList<Any> = CopyOnWriteArrayList()
    }

    init {
        a.A = TargetCallback(this)
    }
}
