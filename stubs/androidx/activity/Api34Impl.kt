// Stand-in for AndroidX Activity's API 34 helper: a system back callback with the predictive back steps.
package androidx.activity

import android.window.BackEvent
import android.window.OnBackAnimationCallback
import android.window.OnBackInvokedCallback

object Api34Impl {
    fun createOnBackAnimationCallback(
        onBackStarted: (BackEvent) -> Unit,
        onBackProgressed: (BackEvent) -> Unit,
        onBackInvoked: () -> Unit,
        onBackCancelled: () -> Unit
    ): OnBackInvokedCallback = object : OnBackAnimationCallback {
        override fun onBackStarted(backEvent: BackEvent) = onBackStarted(backEvent)
        override fun onBackProgressed(backEvent: BackEvent) = onBackProgressed(backEvent)
        override fun onBackInvoked() = onBackInvoked()
        override fun onBackCancelled() = onBackCancelled()
    }
}
