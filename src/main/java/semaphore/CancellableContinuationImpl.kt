package semaphore

// A waiter of the semaphore that can be cancelled while it waits.
class CancellableContinuationImpl<T>
