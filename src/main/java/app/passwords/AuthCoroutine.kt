package app.passwords

import androidx.credentials.ClearCredentialStateRequest
import androidx.fragment.app.Fragment
import dev.pages.pmweb.MainActivity

/**
 * The id picks the owner's type: 0 a SignInFragment, 1 an AccountSetupFragment, anything else an
 * AccountFragment.
 */
class AuthCoroutine(val r: Fragment, val tag: Any?, val id: Int) {
    suspend fun run() = when (id) {
        0 -> {
            val f = r as SignInFragment
            f.signInWithGoogle()
        }
        1 -> {
            val f = r as AccountSetupFragment
            // Sign-out clears the credential state, wipes the stored preferences and empties the
            // in-memory key before returning to sign-in.
            MainActivity.cm.clearCredentialState(ClearCredentialStateRequest())
            com.bumptech.glide.d_2.J().edit().clear().apply()
            com.bumptech.glide.d_2.F().keyBytes = ByteArray(0)
            f.loadingDialog.dismiss()
            f.navigateTo(SignInFragment())
        }
        else -> {
            val f = r as AccountFragment
            MainActivity.cm.clearCredentialState(ClearCredentialStateRequest())
            com.bumptech.glide.d_2.J().edit().clear().apply()
            com.bumptech.glide.d_2.F().keyBytes = ByteArray(0)
            f.loadingDialog.dismiss()
            f.navigateTo(SignInFragment())
        }
    }
}
