/*
 * Robolectric tests of which screen MainActivity shows at launch and of the key it writes. On a
 * fresh install the Google sign-in button appears, and a 16-character key goes to pm_enc.key,
 * prefs and keyHolder. A stored uid leads to the keypad when setup_complete is true, and to the
 * screen with apin_submit_btn otherwise.
 */
package dev.pages.pmweb

import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() creates, starts and resumes the activity; idling the main looper then runs the
     * queued fragment transaction so the first screen's views exist.
     */
    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun freshInstallShowsSignInAndWritesTheKeyFile() {
        val activity = start()
        assertNotNull(activity.findViewById(R.id.google_sign_in_button))
        val text = File(activity.filesDir, "pm_enc.key").readText()
        val key = text.substringBefore("\n")
        assertEquals(16, key.length)
        assertEquals("$key\n\n${activity.getString(R.string.add_dev_store_key_desp)}", text)
        assertEquals(key, MainActivity.prefs.getString("enc_key", null))
        assertEquals(key, String(MainActivity.keyHolder.target as ByteArray))
        // A removed key file is written again with the stored key, not a new one.
        File(activity.filesDir, "pm_enc.key").delete()
        start()
        assertEquals(text, File(activity.filesDir, "pm_enc.key").readText())
    }

    @Test
    fun storedAccountLeadsToPinCheckOrAccountSetup() {
        // commit writes synchronously, so the values are in place before the next start() reads
        // them.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("passwordmanager", Context.MODE_PRIVATE)
        prefs.edit().putString("uid", "u1").putBoolean("setup_complete", true).commit()
        assertNotNull(start().findViewById(R.id.gridLayout))
        prefs.edit().putBoolean("setup_complete", false).commit()
        assertNotNull(start().findViewById(R.id.apin_submit_btn))
    }
}
