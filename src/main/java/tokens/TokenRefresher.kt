package tokens

import android.os.Handler
import android.util.Log

// Refreshes an app's token on handler's thread; after a failure the next try waits
// refreshDelaySeconds, and nextRefreshTimeMillis says when it is due.
class TokenRefresher {
    /**
     * Reading either lateinit property before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var handler: Handler

    lateinit var refreshRunnable: Runnable

    /**
     * Volatile so a write from one thread is seen by the others without locking.
     */
    @Volatile
    var refreshDelaySeconds = 0L

    @Volatile
    var nextRefreshTimeMillis = 0L

    class Logger(private val tag: String) {
        fun log(message: String) {
            Log.v(tag, message)
        }
    }

    companion object {
        @JvmField
        val logger = Logger("TokenRefresher")
    }
}
