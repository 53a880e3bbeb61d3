package credentialerrors

import errors.CredentialError

/**
 * No credential provider is present to get a credential; code is the numeric error type.
 */
class ProviderNotFoundError(message: String, val code: Int) : CredentialError(message)
