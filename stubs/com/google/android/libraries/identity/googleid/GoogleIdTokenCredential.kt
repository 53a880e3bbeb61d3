// Stand-in for Google Identity's GoogleIdTokenCredential: a custom credential holding a Google ID
// token and the account's id (email), display name and picture; createFrom reads it back from the
// credential's data Bundle.
package com.google.android.libraries.identity.googleid

import android.net.Uri
import android.os.Bundle
import androidx.credentials.CustomCredential

class GoogleIdTokenCredential(
    val id: String,
    val idToken: String,
    val displayName: String?,
    val profilePictureUri: Uri?
) : CustomCredential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, toBundle(id, idToken, displayName, profilePictureUri)) {

    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"

        private const val KEY_ID = "id"
        private const val KEY_ID_TOKEN = "id_token"
        private const val KEY_DISPLAY_NAME = "display_name"
        private const val KEY_PICTURE = "profile_picture_uri"

        private fun toBundle(id: String, idToken: String, displayName: String?, picture: Uri?): Bundle =
            Bundle().apply {
                putString(KEY_ID, id)
                putString(KEY_ID_TOKEN, idToken)
                putString(KEY_DISPLAY_NAME, displayName)
                putParcelable(KEY_PICTURE, picture)
            }

        /** Throws IllegalArgumentException when the Bundle holds no id or no token. */
        fun createFrom(data: Bundle): GoogleIdTokenCredential {
            // The library throws GoogleIdTokenParsingException here instead.
            val id = requireNotNull(data.getString(KEY_ID)) { "no account id in the credential data" }
            val idToken = requireNotNull(data.getString(KEY_ID_TOKEN)) { "no ID token in the credential data" }
            @Suppress("DEPRECATION")
            val picture = data.getParcelable<Uri>(KEY_PICTURE)
            return GoogleIdTokenCredential(id, idToken, data.getString(KEY_DISPLAY_NAME), picture)
        }
    }
}
