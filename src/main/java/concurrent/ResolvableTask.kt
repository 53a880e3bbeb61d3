package concurrent

import futures.BaseFuture

// A future resolved from outside, by whoever holds it.
class ResolvableTask : BaseFuture()
