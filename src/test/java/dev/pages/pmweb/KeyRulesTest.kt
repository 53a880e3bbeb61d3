/*
 * Robolectric tests of MainActivity's key rules. They cover saving, importing and exporting the
 * key file pm_enc.key in filesDir, the copy of the key kept under enc_key in MainActivity.prefs,
 * and encryption through MainActivity.keyHolder. Each test starts from the key that launching the
 * activity wrote. It compares the file and the stored value before and after each call.
 */
package dev.pages.pmweb

import android.net.Uri
import app.heartbeat.HeartbeatStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class KeyRulesTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Getters, so every read sees the current file and preference rather than a value from
     * construction.
     */
    private val keyFile get() = File(activity.filesDir, "pm_enc.key")
    private val storedKey get() = MainActivity.prefs.getString("enc_key", null)

    /**
     * With null text nothing is written, so the returned Uri names a file that this method does
     * not create.
     */
    private fun document(name: String, text: String?): Uri {
        val file = File(activity.cacheDir, name)
        text?.let { file.writeText(it) }
        return Uri.fromFile(file)
    }

    @Test
    fun saveKeyKeepsAnExistingFileUnlessForced() {
        val first = keyFile.readText()
        // Without force the existing file stays as it was, and the stored key is its first line
        // rather than the key passed in.
        activity.saveKey("AAAABBBBCCCCDDDD", false)
        assertEquals(first, keyFile.readText())
        assertEquals(first.substringBefore("\n"), storedKey)
        activity.saveKey("AAAABBBBCCCCDDDD", true)
        // A forced save writes the key, a blank line, then the description string.
        assertEquals("AAAABBBBCCCCDDDD\n\n" + activity.getString(R.string.add_dev_store_key_desp), keyFile.readText())
        assertEquals("AAAABBBBCCCCDDDD", storedKey)
    }

    @Test
    fun importKeyTakesTheFirstSixteenCharacters() {
        val file = keyFile.readText()
        val key = storedKey
        // Ten characters are too few and an unwritten file cannot be read; both calls return false
        // and leave the file and the stored key unchanged.
        assertFalse(activity.importKey(document("short.key", "0123456789"), true))
        assertFalse(activity.importKey(document("missing.key", null), true))
        assertEquals(file, keyFile.readText())
        assertEquals(key, storedKey)

        // Of these 19 characters only the first 16 are kept, in prefs, at the start of the key
        // file and in keyHolder.target.
        assertTrue(activity.importKey(document("long.key", "0123456789abcdefXYZ"), true))
        assertEquals("0123456789abcdef", storedKey)
        assertTrue(keyFile.readText().startsWith("0123456789abcdef\n\n"))
        assertEquals("0123456789abcdef", String(MainActivity.keyHolder.target as ByteArray))
    }

    @Test
    fun exportKeyFileCopiesTheKeyFile() {
        val destination = File(activity.cacheDir, "copy.key")
        assertTrue(activity.exportKeyFile(Uri.fromFile(destination)))
        assertEquals(keyFile.readText(), destination.readText())
        assertFalse(activity.exportKeyFile(Uri.fromFile(File(activity.cacheDir, "no/such/folder.key"))))
    }

    @Test
    fun encryptionRoundTripsWithTheStoredKey() {
        val crypto = MainActivity.keyHolder
        crypto.target = storedKey!!.toByteArray()
        val first = crypto.encrypt("secret")
        val second = crypto.encrypt("secret")
        // The same plaintext encrypts to different results, each with two dot-separated parts;
        // decrypt gives back input that is not ciphertext unchanged.
        assertNotEquals(first, second)
        assertEquals(2, first.split(".").size)
        assertEquals("secret", crypto.decrypt(first))
        assertEquals("not ciphertext", crypto.decrypt("not ciphertext"))

        // With an empty key encrypt throws, while decrypt returns its input unchanged instead of
        // failing.
        crypto.target = ByteArray(0)
        assertThrows(Exception::class.java) { crypto.encrypt("secret") }
        assertEquals(first, crypto.decrypt(first))
        assertTrue(String(HeartbeatStore.randomIv()).matches(Regex("[0-9A-Za-z]{16}")))
    }
}
