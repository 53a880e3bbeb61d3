package semaphore

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

// A semaphore of permits permits, acquiredPermits of them taken at the start; reference is what
// currently holds it, if anyone.
class SemaphoreImpl(private val permits: Int, acquiredPermits: Int) {
    @Volatile
    @JvmField
    var reference: Any? = null

    /**
     * Starts at permits minus acquiredPermits: 3 permits with 1 acquired gives 2 free.
     */
    private val available = AtomicInteger(permits - acquiredPermits)

    fun release() {
        while (true) {
            val current = available.get()
            // Releasing when every permit is free throws, so the count never exceeds permits.
            check(current < permits) { "The number of released permits cannot be greater than $permits" }
            // Retried when another thread changed the count between get and set.
            if (available.compareAndSet(current, current + 1)) return
        }
    }

    companion object {
        /**
         * Needs the volatile Java field named exactly reference.
         */
        @JvmField
        val referenceUpdater: AtomicReferenceFieldUpdater<SemaphoreImpl, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(SemaphoreImpl::class.java, Any::class.java, "reference")
    }
}
