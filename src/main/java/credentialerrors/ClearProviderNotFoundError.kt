package credentialerrors

import errors.CredentialError

/**
 * No credential provider is present to clear the credential state.
 */
class ClearProviderNotFoundError : CredentialError("clearCredentialState: no credential provider found")
