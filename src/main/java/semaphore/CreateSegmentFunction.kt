/*
 * Builds each new SemaphoreSegment for an id, linked after prev; instance shares one factory.
 */
package semaphore

class CreateSegmentFunction : Function2<Long, SemaphoreSegment, SemaphoreSegment> {
    override fun invoke(id: Long, prev: SemaphoreSegment): SemaphoreSegment {
        return SemaphoreSegment(id,prev, 0)
    }

    companion object {
        val instance = CreateSegmentFunction()
    }
}
