/*
 * Runs Google sign-in through the androidx Credential Manager. A click on the button reaches
 * signInWithGoogle via ActionClickListener mode 0. That method awaits a credential and, for a
 * Google ID token, saves uid, email, display name and photo URL in MainActivity.prefs before
 * calling completeSignIn. completeSignIn always toasts and imports the key file from internal
 * storage, but posts the profile and ID token to the endpoint only on that success path. The
 * server's reply returns through afterPostRequest, and replaceFragment swaps screens in the shared
 * container.
 */
package app.passwords

import android.app.Dialog
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import androidx.fragment.app.Fragment
import app.wrapper.TaggedWrapper
import com.google.android.gms.common.SignInButton
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import dev.pages.pmweb.MainActivity
import dev.pages.pmweb.R
import org.json.JSONObject
import java.io.File
import java.nio.charset.Charset
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class SignInFragment : Fragment() {
    lateinit var loadingDialog: Dialog
    val apiClient: ApiClient by lazy {
        ApiClient(requireContext())
    }

    private val endpoint = "pm/verifyapin"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Rebuilt with each view, so it exists before completeSignIn shows it.
        loadingDialog = apiClient.createLoadingDialog()
        val view: View = inflater.inflate(R.layout.fragment_signin, container, false)

        // Find the Google Sign-In button
        val googleSignInButton: SignInButton = view.findViewById(R.id.google_sign_in_button)
        googleSignInButton.setOnClickListener(
            ActionClickListener(
                0,
                this
            )
        )
        return view
    }

    suspend fun signInWithGoogle() {
        val clientId = requireContext().resources.getString(R.string.gcp_client_id)
        // An empty id is refused before any request is made; this exception is not a
        // GetCredentialException, so the catch below lets it reach the launching coroutine.
        if (clientId.isEmpty()) {
            throw IllegalArgumentException("serverClientId should not be empty")
        }
        val googleIdOption = GetSignInWithGoogleOption.Builder(clientId).build()

        // Create a request using the provided Google ID option
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        try {

            // MainActivity's credential manager answers through the continuation.
            val result = suspendCoroutineUninterceptedOrReturn<Any?> {
                // If the continuation is resumed with an exception, that exception is thrown here,
                // and the catch below handles it when it is a GetCredentialException; a normal
                // result is cast to GetCredentialResponse.
                TaggedWrapper.getCredential(requireContext(), request, it)
            } as GetCredentialResponse

            // Check if the credential is a Google ID token
            val credential = result.credential
            if (credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                // Parse the credential data
                val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
                // extractUid may return null; putString with a null value removes the key, so
                // later reads fall back to their defaults.
                val uid = extractUid(googleCredential.idToken)
                val email = googleCredential.id
                val displayName = googleCredential.displayName
                val photoUrl = googleCredential.profilePictureUri

                // Store user data
                val editor = MainActivity.prefs.edit()
                editor.putString("uid", uid)
                editor.putString("email", email)
                editor.putString("displayName", displayName)
                editor.putString("photoUrl", photoUrl.toString())
                // apply() updates the in-memory preferences at once, so completeSignIn reads back
                // the values just stored.
                editor.apply()

                completeSignIn(
                    message = "Signed in as $displayName",
                    idToken = googleCredential.idToken,
                    send = true
                )

            } else {
                completeSignIn(
                    message = "Unexpected credential type"
                )
            }

        } catch (e: GetCredentialException) {
            completeSignIn(
                message = "Sign-in failed: ${e.message}"
            )
        }
    }


    private fun completeSignIn(
        message: String,
        idToken: String? = null,
        send: Boolean = false
    ) {
        apiClient.showToast(message)

        // The key file is imported on every outcome, failures included, before the send check.
        val keyFile = File(requireContext().filesDir, "pm_enc.key")
        MainActivity.instance.importKey(
            keyFile.toUri(),
            false
        )

        // Only the Google ID token path passes send = true.
        if (!send) return

        loadingDialog.show()
        val postData = JSONObject()
        postData.put("uid", MainActivity.prefs.getString("uid", ""))
        postData.put("email", MainActivity.prefs.getString("email", ""))
        postData.put("displayName", MainActivity.prefs.getString("displayName", ""))
        // The ID token lets the server verify the account that uid claims.
        postData.put("idToken", idToken)

        postData.put("photoUrl",
            MainActivity.prefs.getString("photoUrl", "")
        )
        postData.put("apin", "")
        apiClient.postJson(
            endpoint,
            postData.toString(),
            this::afterPostRequest
        )
    }

    companion object {
        /**
         * Treats the token as three dot-separated parts and decodes the middle one as unpadded
         * base64url JSON; for example, "a.b" has two parts and gives null. Returns the sub claim,
         * or an empty string when the payload lacks one. Any decoding or JSON error is printed and
         * gives null.
         */
        fun extractUid(idToken: String): String? {
            return try {
                // Split the token into parts
                val parts = idToken.split(".")

                // Ensure the token has three parts (header, payload, signature)
                if (parts.size != 3) {
                    return null
                }

                // Decode the payload (second part of the token)
                val payload = String(
                    Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                    Charset.forName("UTF-8")
                )

                // Parse the payload as a JSON object
                val jsonObject = JSONObject(payload)

                // Extract the "sub" field (subject of the token)
                jsonObject.optString("sub")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Hands the server's reply to the UI thread; OkHttp calls this on its own thread.
     */
    fun afterPostRequest(success: Boolean, response: String) {
        requireActivity().runOnUiThread(ResponseHandler(this, success, response, 4))
    }

    fun replaceFragment(f: Fragment) {
        // No back-stack entry is added, so Back does not return to the replaced screen.
        parentFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .replace(R.id.fragment_container_view, f)
            .commit()
    }
}
