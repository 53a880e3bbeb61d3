package dispatch

import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * A cancellable continuation for one call into callback-style code. The caller's continuation
 * waits; resumeWith takes a plain value or a failed Result. result() gives the outcome when it came
 * first (a failure is thrown), otherwise COROUTINE_SUSPENDED, and the outcome is later handed to
 * the caller. Mode 1 is cancellable: once start() ran, cancelling the caller's Job while it waits
 * runs the onCancel handlers and resumes the caller with the CancellationException.
 */
class SuspendedResult(val mode: Int, private val delegate: Continuation<Any?>) {

    private val lock = Any()
    private var outcome: Result<Any?>? = null
    /**
     * Set when result() found no outcome. Only then does complete() resume delegate itself.
     */
    private var suspended = false
    private val cancelHandlers = ArrayList<(Throwable?) -> Unit>()
    private var jobHandle: DisposableHandle? = null

    @OptIn(InternalCoroutinesApi::class)
    fun start() {
        // Outside mode 1, or without a Job, nothing cancels this, and queued onCancel handlers
        // never run.
        if (mode != 1) return
        val job = delegate.context[Job] ?: return
        // onCancelling fires as soon as the Job starts cancelling, and at once if it already is.
        jobHandle = job.invokeOnCompletion(onCancelling = true) { cause -> cancel(cause) }
    }

    fun onCancel(handler: (Throwable?) -> Unit) {
        val cause: Throwable?
        synchronized(lock) {
            val done = outcome
            // Before any outcome, and after a normal one, the handler is only queued. After a
            // cancellation, it runs here outside the lock.
            if (done == null || !isCancellation(done)) {
                cancelHandlers.add(handler)
                return
            }
            cause = done.exceptionOrNull()
        }
        handler(cause)
    }

    fun isActive(): Boolean = synchronized(lock) { outcome == null }

    fun result(): Any? {
        val done = synchronized(lock) {
            val done = outcome
            // If an outcome is already here, it is returned directly and delegate is never
            // resumed.
            if (done == null) suspended = true
            done
        } ?: return COROUTINE_SUSPENDED
        return done.getOrThrow()
    }

    /** Only the first outcome counts; a late answer after cancellation is dropped. */
    fun resumeWith(raw: Any?) {
        @Suppress("UNCHECKED_CAST")
        val r = if (raw is Result<*>) raw as Result<Any?> else Result.success(raw)
        complete(r)
    }

    private fun cancel(cause: Throwable?) {
        // The caller always sees a CancellationException; any other cause, such as an IOException,
        // becomes its cause.
        val e = cause as? CancellationException ?: CancellationException("Cancelled", cause)
        // A real answer came first, so the handlers do not run.
        if (!complete(Result.failure(e))) return
        // The copy is taken after the outcome is set. From then on onCancel runs handlers itself,
        // so none is missed.
        synchronized(lock) { cancelHandlers.toList() }.forEach { it(cause) }
    }

    private fun complete(r: Result<Any?>): Boolean {
        val resumeNow: Boolean
        synchronized(lock) {
            // Only the first outcome counts; later ones return false.
            if (outcome != null) return false
            outcome = r
            resumeNow = suspended
        }
        // With an outcome set, a later Job cancellation has nothing to do.
        jobHandle?.dispose()
        // Resumed outside the lock, so the caller's code never runs while it is held.
        if (resumeNow) delegate.resumeWith(r)
        return true
    }

    private fun isCancellation(r: Result<Any?>) = r.exceptionOrNull() is CancellationException
}
