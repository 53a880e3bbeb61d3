package androidx.activity

import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

/**
 * 실질적으로 뒤로 가기 콜백을 관리하는 곳.
 * 현재 콜백이 있는지, 관리 하는 클래스는 무엇인지 확인한다.
 * 시스템 백버튼이 눌렸을 경우 implementaion 에 따라 처리를 한다.
 */
class OnBackPressedDispatcher(val fallbackOnBackPressed: Runnable) {
    val onBackPressedCallbacks = ArrayDeque<OnBackPressedCallback>()
    var inProgressCallback: OnBackPressedCallback? = null
    var invokedDispatcher: OnBackInvokedDispatcher? = null
    var hasEnabledCallbacks = false
    var backInvokedCallbackRegistered = false
    var onBackInvokedCallback: OnBackInvokedCallback? = null

    init {
        // Below API 33, onBackInvokedCallback stays null, so no system callback is ever
        // registered.
        if (Build.VERSION.SDK_INT >= 33) {
            onBackInvokedCallback = if (Build.VERSION.SDK_INT >= 34) {
                // Only a finished gesture goes back: starting, dragging or cancelling it doesn't.
                Api34Impl.createOnBackAnimationCallback(
                    { e ->
                        Unit
                    },
                    { p ->
                        Unit
                    }, {
                        onBackPressed()
                        Unit
                    }, {
                        Unit
                    }
                )
            } else {
                Api33Impl.createOnBackInvokedCallback(
                    {
                        onBackPressed()
                        Unit
                    }
                )
            }
        }
    }

    fun addCallback(
        owner: androidx.lifecycle.LifecycleOwner,
        onBackPressedCallback: OnBackPressedCallback) {
        val lifecycle = owner.lifecycle
        // A destroyed owner never gets the callback attached.
        if (lifecycle.currentState == androidx.lifecycle.Lifecycle.State.DESTROYED) {
            return
        }
        val cancellable = LifecycleOnBackPressedCancellable(this, lifecycle, onBackPressedCallback)
        onBackPressedCallback.cancellables.add(cancellable)
        updateEnabledCallbacks()
        onBackPressedCallback.enabledChangedCallback = this::updateEnabledCallbacks
    }

    fun onBackPressed() {
        // Searches from the newest end of the deque, so the most recently added callback whose isEnabled
        // flag is set wins.
        val callback = onBackPressedCallbacks.lastOrNull { callback -> callback.isEnabled }
        inProgressCallback = null
        if (callback != null) {
            val fragmentManager = callback.fragmentManager
            fragmentManager.execPendingActions(true)
            // Exactly one of these two branches runs and both return, so the fallback runnable is
            // skipped once an enabled callback exists.
            if (fragmentManager.onBackPressedCallback.isEnabled) {
                fragmentManager.popBackStackImmediate()
                return
            }
            fragmentManager.onBackPressedDispatcher.onBackPressed()
            return
        } else {
            // With no enabled callback, the back press goes to the runnable passed to the
            // constructor.
            fallbackOnBackPressed.run()
        }
    }

    fun updateBackInvokedCallbackState(shouldBeRegistered: Boolean) {
        val onBackInvokedDispatcher = invokedDispatcher
        val onBackInvokedCallback = onBackInvokedCallback
        if (onBackInvokedDispatcher == null || onBackInvokedCallback == null) {
            return
        }
        // backInvokedCallbackRegistered records registration: enabling while registered does nothing instead of
        // registering twice.
        if (shouldBeRegistered && !backInvokedCallbackRegistered) {
            Api33Impl.registerOnBackInvokedCallback(
                onBackInvokedDispatcher,
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                onBackInvokedCallback
            )
            backInvokedCallbackRegistered = true
            return
        }
        // Only the case of disabling while registered gets past here, and it unregisters.
        if (shouldBeRegistered || !backInvokedCallbackRegistered) {
            return
        }
        Api33Impl.unregisterOnBackInvokedCallback(onBackInvokedDispatcher, onBackInvokedCallback)
        backInvokedCallbackRegistered = false
    }

    fun updateEnabledCallbacks() {
        val hadEnabledCallbacks = hasEnabledCallbacks
        val isEnabled = onBackPressedCallbacks.any { callback -> callback.isEnabled }
        hasEnabledCallbacks = isEnabled
        // The registration is updated only when the overall enabled state flips, so repeated updates with no change
        // leave registration alone.
        if (isEnabled != hadEnabledCallbacks && Build.VERSION.SDK_INT >= 33) {
            updateBackInvokedCallbackState(isEnabled)
        }
    }

}
