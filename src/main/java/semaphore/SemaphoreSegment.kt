package semaphore

// One segment of a semaphore's queue of waiters: id is its place in the queue, prev the segment
// before it, pointers how many queue ends point at it.
class SemaphoreSegment(@JvmField val id: Long, @JvmField val prev: SemaphoreSegment?, @Volatile @JvmField var pointers: Int)
