// Stand-in for AndroidX Activity's lifecycle-bound back callback: the callback is in the dispatcher
// only while its owner is started, and leaves for good when the owner is destroyed or this is cancelled.
package androidx.activity

import androidx.fragment.app.B_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

class LifecycleOnBackPressedCancellable(
    private val dispatcher: OnBackPressedDispatcher,
    private val lifecycle: Lifecycle,
    private val callback: B_2
) : c_2, LifecycleObserver {
    private var current: c_2? = null

    init {
        lifecycle.addObserver(this)
    }

    override fun onStateChanged(state: Lifecycle.State) {
        if (state == Lifecycle.State.DESTROYED) {
            cancel()
        } else if (!state.isAtLeast(Lifecycle.State.STARTED)) {
            current?.cancel()
            current = null
        } else if (current == null) {
            dispatcher.b.add(callback)
            current = u_2(dispatcher, callback).also { callback.b.add(it) }
            dispatcher.updateEnabledCallbacks()
            callback.c = dispatcher::updateEnabledCallbacks
        }
    }

    override fun cancel() {
        lifecycle.removeObserver(this)
        callback.b.remove(this)
        current?.cancel()
        current = null
    }
}
