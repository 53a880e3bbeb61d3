/*
 * Same factory shape: each call builds a SemaphoreSegment from id and prev, passing 0.
 */
package semaphore

class CreateSegmentRef: Function2<Long,SemaphoreSegment, SemaphoreSegment> {
    override fun invoke(id: Long, prev: SemaphoreSegment): SemaphoreSegment {
        return SemaphoreSegment(id,prev, 0)
    }
    companion object {
        val instance = CreateSegmentRef()
    }
}
