package credentials

import android.content.Context
import java.util.ServiceLoader

/**
 * Finds the credential providers present: CredentialBackend implementations listed as services
 * (META-INF/services/credentials.CredentialBackend) on the context's class path.
 */
class BackendFactory(val context: Context, val kind: Int) {

    /**
     * ServiceLoader loads lazily, so firstOrNull creates only the first listed provider. Using the
     * context's class loader lets the app's own classes be found.
     */
    companion object {
        /**
         * The first provider found, or null when none is present. The request (a get or a clear)
         * does not narrow the choice: a provider serves both.
         */
        @JvmStatic
        fun pickBackend(factory: BackendFactory, @Suppress("UNUSED_PARAMETER") options: Any): CredentialBackend? =
            ServiceLoader.load(CredentialBackend::class.java, factory.context.classLoader).firstOrNull()
    }
}
