// Host stand-in for Google sign-in: a credential provider that credentials.BackendFactory finds
// through java.util.ServiceLoader (META-INF/services/credentials.CredentialBackend). It signs in
// the account the system properties give, with an unsigned ID token, and talks to no one:
// pmweb.signin.sub, pmweb.signin.email, pmweb.signin.name, pmweb.signin.picture (a URL, none by
// default); pmweb.signin.fail=true makes every sign-in fail.
package standins

import android.content.Context
import android.net.Uri
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import credentials.CredentialBackend
import credentials.CredentialCallback
import errors.CredentialError
import org.json.JSONObject
import java.util.Base64
import java.util.concurrent.Executor

class GoogleSignInProvider : CredentialBackend {

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal,
        executor: Executor,
        callback: CredentialCallback
    ) {
        if (cancellationSignal.isCanceled) return
        val option = request.credentialOptions.filterIsInstance<GetSignInWithGoogleOption>().firstOrNull()
        // Google's sign-in shows the user an account chooser, but here the answer goes straight to
        // executor with no user step.
        executor.execute {
            when {
                System.getProperty("pmweb.signin.fail").toBoolean() ->
                    callback.onError(CredentialError("the Google account refused to sign in"))
                option == null ->
                    callback.onError(CredentialError("no Sign in with Google option in the request"))
                else -> callback.onResult(GetCredentialResponse(signIn(option.serverClientId)))
            }
        }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal,
        executor: Executor,
        callback: CredentialCallback
    ) {
        if (cancellationSignal.isCanceled) return
        executor.execute { callback.onResult(null) }
    }

    private fun signIn(audience: String): GoogleIdTokenCredential {
        val sub = System.getProperty("pmweb.signin.sub") ?: "104857600000000000001"
        val email = System.getProperty("pmweb.signin.email") ?: "test.user@example.com"
        val name = System.getProperty("pmweb.signin.name") ?: "Test User"
        val picture = System.getProperty("pmweb.signin.picture")?.takeIf { it.isNotBlank() }
        val now = System.currentTimeMillis() / 1000
        // Google's own ID tokens carry more claims, such as email_verified and azp, but this
        // payload holds only the ones put here.
        val payload = JSONObject()
            .put("iss", "https://accounts.google.com")
            .put("aud", audience)
            .put("sub", sub)
            .put("email", email)
            .put("name", name)
            .put("iat", now)
            .put("exp", now + 3600)
        if (picture != null) payload.put("picture", picture)
        // An unsecured JWT: header.payload. with an empty signature.
        val token = encode(JSONObject().put("alg", "none").put("typ", "JWT")) + "." + encode(payload) + "."
        return GoogleIdTokenCredential(email, token, name, picture?.let { Uri.parse(it) })
    }

    private fun encode(json: JSONObject): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().toByteArray(Charsets.UTF_8))
}
