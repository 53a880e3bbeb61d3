// Stand-in for AndroidX Activity's API 33 helpers: make, register and unregister a system back callback.
package androidx.activity

import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

object Api33Impl {
    fun createOnBackInvokedCallback(onBack: () -> Unit): OnBackInvokedCallback = OnBackInvokedCallback { onBack() }

    fun registerOnBackInvokedCallback(dispatcher: OnBackInvokedDispatcher, priority: Int, callback: OnBackInvokedCallback) {
        dispatcher.registerOnBackInvokedCallback(priority, callback)
    }

    fun unregisterOnBackInvokedCallback(dispatcher: OnBackInvokedDispatcher, callback: OnBackInvokedCallback) {
        dispatcher.unregisterOnBackInvokedCallback(callback)
    }
}
