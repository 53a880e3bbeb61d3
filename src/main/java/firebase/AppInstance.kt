package firebase

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean

// One named app instance with its context; it may not be used once deleted.
class AppInstance(@JvmField val context: Context, @JvmField val name: String) {
    private val deleted = AtomicBoolean(false)

    /**
     * Throws IllegalStateException naming the app once deleted is true; otherwise does nothing.
     */
    fun ensureNotDeleted() {
        check(!deleted.get()) { "App $name was deleted" }
    }
}
