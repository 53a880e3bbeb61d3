package androidx.activity

import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.fragment.app.B_2

/**
 * 실질적으로 뒤로 가기 콜백을 관리하는 곳.
 * 현재 콜백이 있는지, 관리 하는 클래스는 무엇인지 확인한다.
 * 시스템 백버튼이 눌렸을 경우 implementaion 에 따라 처리를 한다.
 */
class OnBackPressedDispatcher(val a: Runnable) {
    val b = ArrayDeque<B_2>()
    var c: B_2? = null
    var e: OnBackInvokedDispatcher? = null
    var g = false
    var f = false
    var d: OnBackInvokedCallback? = null

    init {
        // Below API 33, d stays null, so c() always returns early and no system callback is ever
        // registered.
        if (Build.VERSION.SDK_INT >= 33) {
            d = if (Build.VERSION.SDK_INT >= 34) {
                // Only a finished gesture goes back: starting, dragging or cancelling it doesn't.
                t_2.a.a(
                    { e ->
                        Unit
                    },
                    { p ->
                        Unit
                    }, {
                        b()
                        Unit
                    }, {
                        Unit
                    }
                )
            } else {
                r_2.a.a(
                    {
                        b()
                        Unit
                    }
                )
            }
        }
    }

    fun a(
        owner: androidx.lifecycle.LifecycleOwner,
        onBackPressedCallback: B_2) {
        val lifecycle = owner.lifecycle
        // A destroyed owner never gets the callback attached.
        if (lifecycle.currentState == androidx.lifecycle.Lifecycle.State.DESTROYED) {
            return
        }
        val cancellable = LifecycleOnBackPressedCancellable(this, lifecycle, onBackPressedCallback)
        onBackPressedCallback.b.add(cancellable)
        updateEnabledCallbacks()
        onBackPressedCallback.c = this::updateEnabledCallbacks
    }

    fun b() {
        // Searches from the newest end of the deque, so the most recently added callback whose a
        // flag is set wins.
        val callback = b.lastOrNull { callback -> callback.a }
        c = null
        if (callback != null) {
            val fragmentManager = callback.d
            fragmentManager.y(true)
            // Exactly one of these two branches runs and both return, so the fallback runnable is
            // skipped once an enabled callback exists.
            if (fragmentManager.h.a) {
                fragmentManager.N()
                return
            }
            fragmentManager.g.b()
            return
        } else {
            // With no enabled callback, the back press goes to the runnable passed to the
            // constructor.
            a.run()
        }
    }

    fun c(z: Boolean) {
        val onBackInvokedDispatcher = e
        val onBackInvokedCallback = d
        if (onBackInvokedDispatcher == null || onBackInvokedCallback == null) {
            return
        }
        // f records registration, so enabling while already registered does nothing instead of
        // registering twice.
        if (z && !f) {
            r_2.a.b(
                onBackInvokedDispatcher,
                0,
                onBackInvokedCallback
            )
            f = true
            return
        }
        // Only the case of disabling while registered gets past here, and it unregisters.
        if (z || !f) {
            return
        }
        r_2.a.c(onBackInvokedDispatcher, onBackInvokedCallback)
        f = false
    }

    fun updateEnabledCallbacks() {
        val eb = g
        val isEnabled = b.any { callback -> callback.a }
        g = isEnabled
        // c() runs only when the overall enabled state flips, so repeated updates with no change
        // leave registration alone.
        if (isEnabled != eb && Build.VERSION.SDK_INT >= 33) {
            c(isEnabled)
        }
    }

}
