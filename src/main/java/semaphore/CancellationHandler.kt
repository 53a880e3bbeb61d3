package semaphore

class CancellationHandler : (Throwable) -> Unit {
    val semaphore: SemaphoreImpl
    val type: Int

    constructor(semaphore: SemaphoreImpl, cont: CancellableContinuationImpl<Unit>, type: Int) {
        this.type = type
        this.semaphore = semaphore
    }

    override fun invoke(cause: Throwable) {
        when (type) {
            // Type 0 only releases; other types first clear the reference so nothing still points
            // at the semaphore afterward.
            0 -> {
                semaphore.release()
            }

            else -> {
                SemaphoreImpl.referenceUpdater.set(semaphore, null)
                semaphore.release()
            }
        }
    }
}
