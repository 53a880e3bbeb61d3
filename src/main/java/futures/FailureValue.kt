package futures

// The value a future holds once it has failed.
class FailureValue(@JvmField val exception: Throwable)
