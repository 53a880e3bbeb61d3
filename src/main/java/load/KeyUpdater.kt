package load

import java.security.MessageDigest

// Adds an option's key bytes and value to the digest of a cache key.
interface KeyUpdater {
    /**
     * Bytes enter the digest in call order, so the order changes the key.
     */
    fun update(buffer: ByteArray, value: Any?, messageDigest: MessageDigest)
}
