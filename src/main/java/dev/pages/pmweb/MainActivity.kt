/*
 * Hosts the app's activity. onCreate fills the shared companion fields, loads any stored key into
 * keyHolder, picks the first fragment from stored flags, and makes sure a key file exists. saveKey
 * keeps preferences, keyHolder and the key file in step, while importKey and exportKeyFile move a
 * key between that file and a URI.
 */
package dev.pages.pmweb

import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.fragment.app.CreateDocumentForResult
import androidx.fragment.app.Fragment

import app.heartbeat.HeartbeatStore

import app.passwords.AccountSetupFragment
import app.passwords.SignInFragment
import app.passwords.VerifyPinFragment

import app.wrapper.TaggedWrapper

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class MainActivity : AppCompatActivity() {

    lateinit var onBackCallback: (Uri?) -> Unit
    val resultLauncher: ActivityResultLauncher<String>

    init {
        // Registers the result launcher.
        val contract = CreateDocumentForResult(1)
        val callback = HeartbeatStore(this, 10)
        // registerForActivityResult runs during construction, before the activity starts, as the
        // result API requires; resultLauncher is a val, so it must be assigned here.
        resultLauncher = registerForActivityResult(contract, callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // These companion fields are lateinit statics: reading one before this onCreate throws,
        // and each new activity instance overwrites them.
        Companion.credentialManager = TaggedWrapper(this, 2)
        Companion.prefs = getSharedPreferences("passwordmanager", MODE_PRIVATE)
        instance = this
        keyHolder = HeartbeatStore(26, false)
        keyHolder.target = ByteArray(0)
        val key = prefs.getString("enc_key", null)
        if (key != null) keyHolder.target = key.toByteArray()
        // No uid opens sign-in; a uid with setup_complete opens PIN check; a uid without it opens
        // account setup.
        if (prefs.getString("uid", null) == null) showFragment(SignInFragment())
        else if (prefs.getBoolean("setup_complete", false)) showFragment(VerifyPinFragment())
        else showFragment(AccountSetupFragment())

        // saveKey keeps an existing key file unless forced
        val newKey = HeartbeatStore.randomIv()
        // With a stored key, this only writes a missing file; on first run a fresh random value
        // becomes the key.
        saveKey(key ?: String(newKey), false)
    }

    fun showFragment(f: Fragment) {
        supportFragmentManager.beginTransaction().setReorderingAllowed(true)
            .replace(R.id.fragment_container_view, f).commit()
    }

    fun exportKeyFile(destUri: Uri): Boolean {
        return try {
            val keyFile = File(filesDir, "pm_enc.key")
            // A missing key file raises an IOException, so the method returns false.
            contentResolver.openOutputStream(destUri)?.use { output ->
                keyFile.inputStream().use { input ->
                    input.copyTo(output)
                }
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    fun saveKey(value: String, force: Boolean) {
        val keyFile = File(filesDir, "pm_enc.key")
        // Without force, an existing file makes the whole call a no-op, leaving preferences and
        // keyHolder unchanged.
        if (keyFile.exists() && !force) return
        prefs.edit { putString("enc_key", value) }
        keyHolder.target = value.toByteArray()
        FileOutputStream(keyFile).use {
            val text = "$value\n\n${getString(R.string.add_dev_store_key_desp)}"
            it.writer(Charsets.UTF_8).use { writer ->
                writer.write(text)
            }
        }
    }

    fun importKey(uri: Uri, force: Boolean): Boolean {
        try {
            val ips = contentResolver.openInputStream(uri) ?: return false

            ips.bufferedReader().use {
                val buffer = StringBuilder()
                var keyLength = 0
                while (true) {
                    val ch = it.read()
                    if (ch == -1) break
                    buffer.append(ch.toChar())
                    // Reading stops at 16 characters, so text after the key is never read; a
                    // 3-character file ends with keyLength 3 and is rejected.
                    if (++keyLength >= 16) break
                }
                if (keyLength != 16) return false
                val key = buffer.toString()
                // This also sets the key when saveKey skips an existing file without force.
                prefs.edit { putString("enc_key", key) }
                saveKey(key, force)
                keyHolder.target = key.toByteArray()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    companion object {
        lateinit var instance: MainActivity
        lateinit var credentialManager: TaggedWrapper
        lateinit var prefs: SharedPreferences
        lateinit var keyHolder: HeartbeatStore

    }
}
