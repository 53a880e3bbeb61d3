// Stand-in for Jetpack Credential Manager's requests and response: what to ask a provider for
// (a list of credential options), the request to clear credential state, and the credential that
// came back.
package androidx.credentials

abstract class CredentialOption

class GetCredentialRequest(val credentialOptions: List<CredentialOption>) {

    class Builder {
        private val options = ArrayList<CredentialOption>()

        fun addCredentialOption(option: CredentialOption): Builder {
            options.add(option)
            return this
        }

        fun build(): GetCredentialRequest = GetCredentialRequest(options.toList())
    }
}

class ClearCredentialStateRequest

class GetCredentialResponse(val credential: Credential)
