package errors

import androidx.credentials.exceptions.GetCredentialException

/**
 * What a credential provider reports through CredentialCallback.onError. The waiting caller gets it
 * thrown, so a sign-in catching GetCredentialException sees it.
 */
open class CredentialError(message: String?) : GetCredentialException(message)
