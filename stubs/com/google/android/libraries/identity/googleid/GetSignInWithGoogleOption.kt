// Stand-in for Google Identity's "Sign in with Google" credential option: asks for a Google ID
// token issued to the given server client id.
package com.google.android.libraries.identity.googleid

import androidx.credentials.CredentialOption

class GetSignInWithGoogleOption(val serverClientId: String) : CredentialOption() {

    class Builder(private val serverClientId: String) {
        fun build(): GetSignInWithGoogleOption = GetSignInWithGoogleOption(serverClientId)
    }
}
