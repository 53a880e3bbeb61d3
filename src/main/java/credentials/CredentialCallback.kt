package credentials

/**
 * Receives a credential provider's answer: onResult takes the response, onError a CredentialError.
 */
interface CredentialCallback {
    /**
     * For each request, exactly one of these is called, and only once.
     */
    fun onResult(result: Any?)

    fun onError(reply: Any?)
}
