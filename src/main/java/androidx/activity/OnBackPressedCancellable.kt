package androidx.activity

/**
 * Undoes one registration of onBackPressedCallback with dispatcher. Removing an absent callback or
 * cancellable does nothing, so a second cancel leaves everything as it is.
 */
class OnBackPressedCancellable(
    val dispatcher: OnBackPressedDispatcher,
    val onBackPressedCallback: OnBackPressedCallback
) : Cancellable {
    override fun cancel() {
        // Clears inProgressCallback only if it points at this callback, so a different current
        // callback is kept.
        dispatcher.onBackPressedCallbacks.remove(onBackPressedCallback)
        if (dispatcher.inProgressCallback == onBackPressedCallback) {
            dispatcher.inProgressCallback = null
        }
        // The callback stops holding this token, so cancelling the callback later does not reach
        // it again.
        onBackPressedCallback.cancellables.remove(this)
        // The hook runs once and is then cleared, so a second cancel does not refresh the
        // callbacks again.
        onBackPressedCallback.enabledChangedCallback?.invoke()
        onBackPressedCallback.enabledChangedCallback = null
    }
}
