// Stand-in for AndroidX Activity's lifecycle-bound back callback: the callback is in the dispatcher
// only while its owner is started, and leaves for good when the owner is destroyed or this is cancelled.
package androidx.activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

class LifecycleOnBackPressedCancellable(
    private val dispatcher: OnBackPressedDispatcher,
    private val lifecycle: Lifecycle,
    private val callback: OnBackPressedCallback
) : Cancellable, LifecycleObserver {
    private var current: Cancellable? = null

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
            dispatcher.onBackPressedCallbacks.add(callback)
            current = OnBackPressedCancellable(dispatcher, callback).also { callback.cancellables.add(it) }
            dispatcher.updateEnabledCallbacks()
            callback.enabledChangedCallback = dispatcher::updateEnabledCallbacks
        }
    }

    override fun cancel() {
        lifecycle.removeObserver(this)
        callback.cancellables.remove(this)
        current?.cancel()
        current = null
    }
}
