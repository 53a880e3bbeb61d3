package semaphore

class CancellationHandler : (Throwable) -> Unit {
    val segment: SemaphoreImpl
    val type: Int

    constructor(segment: SemaphoreImpl, cont: CancellableContinuationImpl<Unit>, type: Int) {
        this.type = type
        this.segment = segment
    }

    override fun invoke(cause: Throwable) {
        when (type) {
            // Type 0 only releases; other types first clear the reference so nothing still points
            // at the segment afterward.
            0 -> {
                segment.release()
            }

            else -> {
                SemaphoreImpl.referenceUpdater.set(segment, null)
                segment.release()
            }
        }
    }
}
