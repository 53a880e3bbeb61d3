package credentials

import android.os.CancellationSignal

/**
 * The cancellation handler of a credential call: when the waiting caller is cancelled, the
 * provider's work is cancelled through its signal. Kind 0 is a clear call, 1 a get call.
 */
class SignalCanceller(val signal: CancellationSignal, val kind: Int) : (Throwable?) -> Unit {
    /**
     * cause and kind are not consulted; the signal is cancelled whatever the reason.
     */
    override fun invoke(cause: Throwable?) {
        signal.cancel()
    }
}
