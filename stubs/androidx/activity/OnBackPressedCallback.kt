// Stand-in for the fragment manager's back callback: enabled while the back stack is not empty;
// cancellables are its registrations, enabledChangedCallback is told when isEnabled changes.
package androidx.activity

import androidx.fragment.app.FragmentManager
import java.util.concurrent.CopyOnWriteArrayList

class OnBackPressedCallback(@JvmField val fragmentManager: FragmentManager) {
    var isEnabled = false
        set(value) {
            field = value
            enabledChangedCallback?.invoke()
        }

    @JvmField
    val cancellables = CopyOnWriteArrayList<Cancellable>()

    @JvmField
    var enabledChangedCallback: (() -> Unit)? = null
}
