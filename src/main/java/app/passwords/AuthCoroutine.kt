/*
 * Runs one sign-in or sign-out step as a suspend call. Ids other than 0 sign the user out in a
 * fixed order: await clearing of the credential state, wipe every stored preference, empty the key
 * in MainActivity.keyHolder, dismiss the owner's loading dialog, and only then replace the screen
 * with a fresh SignInFragment.
 */
package app.passwords

import androidx.credentials.ClearCredentialStateRequest
import androidx.fragment.app.Fragment
import dev.pages.pmweb.MainActivity
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * The id picks the owner's type: 0 a SignInFragment, 1 an AccountSetupFragment, anything else a
 * ChangePinFragment.
 */
class AuthCoroutine(val fragment: Fragment, val tag: Any?, val id: Int) {
    suspend fun run() = when (id) {
        0 -> {
            val f = fragment as SignInFragment
            f.signInWithGoogle()
        }
        1 -> {
            val f = fragment as AccountSetupFragment
            clearCredentialState(ClearCredentialStateRequest())
            // apply() writes to disk in the background, but later reads in this process already
            // see the cleared values.
            MainActivity.prefs.edit().clear().apply()
            MainActivity.keyHolder.target = ByteArray(0)
            f.loadingDialog.dismiss()
            f.navigateTo(SignInFragment())
        }
        else -> {
            val f = fragment as ChangePinFragment
            clearCredentialState(ClearCredentialStateRequest())
            MainActivity.prefs.edit().clear().apply()
            MainActivity.keyHolder.target = ByteArray(0)
            f.loadingDialog.dismiss()
            f.replaceFragment(SignInFragment())
        }
    }

    /**
     * Clears the credential state through MainActivity's credential manager; suspends until the
     * provider answers.
     */
    private suspend fun clearCredentialState(request: ClearCredentialStateRequest) {
        // The raw continuation goes to clearCredential as its callback; the call suspends only if
        // the lambda returns the suspended marker, otherwise that return value is taken at once.
        suspendCoroutineUninterceptedOrReturn<Any?> { MainActivity.credentialManager.clearCredential(request, it) }
    }
}
