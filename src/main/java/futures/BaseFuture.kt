/*
 * Holds a future's one value in a volatile field set through AtomicHelper's compare-and-set, and
 * complete then wakes threads waiting on the future's monitor.
 */
package futures

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

// A future whose value is set once, atomically; complete wakes whoever waits on it.
open class BaseFuture {
    @Volatile
    @JvmField
    var value: Any? = null

    class AtomicHelper {
        private val updater = AtomicReferenceFieldUpdater.newUpdater(BaseFuture::class.java, Any::class.java, "value")

        /**
         * Succeeds only while value is still expect, so once one set has landed a second against
         * null fails.
         */
        fun casValue(future: BaseFuture, expect: Any?, update: Any?): Boolean = updater.compareAndSet(future, expect, update)
    }

    companion object {
        @JvmField
        val atomicHelper = AtomicHelper()

        @JvmStatic
        fun complete(future: BaseFuture) {
            synchronized(future) {
                (future as Object).notifyAll()
            }
        }
    }
}
