// Stand-in for AndroidX Lifecycle: a lifecycle's current state, and observers told of each change.
package androidx.lifecycle

import java.util.concurrent.CopyOnWriteArrayList

open class Lifecycle {
    enum class State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        fun isAtLeast(state: State) = this >= state
    }

    private val observers = CopyOnWriteArrayList<LifecycleObserver>()

    var currentState = State.INITIALIZED
        set(value) {
            if (field == value) return
            field = value
            observers.forEach { it.onStateChanged(value) }
        }

    /** A new observer is told the current state at once. */
    fun addObserver(observer: LifecycleObserver) {
        observers.add(observer)
        // AndroidX replays every step up to this state, not just it.
        if (currentState != State.INITIALIZED) observer.onStateChanged(currentState)
    }

    fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }
}

fun interface LifecycleObserver {
    fun onStateChanged(state: Lifecycle.State)
}

interface LifecycleOwner {
    val lifecycle: Lifecycle
}
