package credentials

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.GetCredentialRequest
import java.util.concurrent.Executor

/**
 * A credential provider. It answers once through the callback, on the executor: onResult with a
 * GetCredentialResponse (null for a clear) or onError with a CredentialError. A cancelled signal
 * means nobody waits for the answer any more.
 */
interface CredentialBackend {
    /**
     * The callback must be invoked on the executor given. With a DirectExecutor, that is the
     * thread the provider calls from.
     */
    fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal,
        executor: Executor,
        callback: CredentialCallback
    )

    /**
     * Same contract as a get, except no context is passed and a successful answer carries null.
     */
    fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal,
        executor: Executor,
        callback: CredentialCallback
    )
}
