// Stand-in for Jetpack Credential Manager's GetCredentialException: getting a credential failed,
// the message says why.
package androidx.credentials.exceptions

open class GetCredentialException(message: String?) : Exception(message)
