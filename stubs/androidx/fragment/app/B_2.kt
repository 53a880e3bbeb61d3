// Stand-in for the fragment manager's back callback: a is "enabled" (the back stack is not empty),
// b the registrations to cancel, c the hook told when a changes, d the fragment manager.
package androidx.fragment.app

import androidx.activity.c_2
import java.util.concurrent.CopyOnWriteArrayList

class B_2(@JvmField val d: FragmentManager) {
    var a = false
        set(value) {
            field = value
            c?.invoke()
        }

    @JvmField
    val b = CopyOnWriteArrayList<c_2>()

    @JvmField
    var c: (() -> Unit)? = null
}

/** A fragment launched for a result: a is the fragment's who, b the request code. */
class G_2(@JvmField val a: String, @JvmField val b: Int)

/** The fragment host: k is its fragment manager. */
class u_2(@JvmField val k: FragmentManager)
