// Stand-in for AndroidX Activity's API 33 helpers: make, register and unregister a system back callback.
package androidx.activity

import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

class r_2 {
    object a {
        fun a(onBack: () -> Unit): OnBackInvokedCallback = OnBackInvokedCallback { onBack() }

        fun b(dispatcher: OnBackInvokedDispatcher, priority: Int, callback: OnBackInvokedCallback) {
            dispatcher.registerOnBackInvokedCallback(priority, callback)
        }

        fun c(dispatcher: OnBackInvokedDispatcher, callback: OnBackInvokedCallback) {
            dispatcher.unregisterOnBackInvokedCallback(callback)
        }
    }
}
