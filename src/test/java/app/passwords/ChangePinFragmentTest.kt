/*
 * Tests the screen opened by the action_abandon menu item from a registered, signed-in PIN screen.
 * It checks the profile shown from stored prefs, APIN change validation and the server round trip,
 * reading a key from a picked file, storing a picked save location, and sign-out. `open` registers
 * the uid, launches signed in, overwrites photoUrl, then selects the menu item; `pick` clicks a
 * button, checks the intent action and answers cancelled when uri is null.
 */
package app.passwords

import android.app.Activity.*
import android.content.Intent
import android.content.Intent.*
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.*
import app.passwords.TestApp.click
import app.passwords.TestApp.idle
import dev.pages.pmweb.MainActivity
import dev.pages.pmweb.MainActivity.Companion.prefs
import dev.pages.pmweb.R.id.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ChangePinFragmentTest {
    private fun open(uid: String, photo: String = "") = TestApp.run { register(uid); launchSignedIn(uid) }.also {
        // photoUrl is written after launch but before the menu item, so the screen opened next
        // reads this value.
        prefs.edit().putString("photoUrl", photo).commit()
        it.onOptionsItemSelected(RoboMenuItem(action_abandon)); idle()
    }

    private fun toast(t: String) = assertEquals(t, getTextOfLatestToast())

    private fun pick(a: MainActivity, b: Int, action: String, uri: Uri?) {
        click(a.findViewById(b))
        val i = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(action, i.action)
        // A null uri is answered as RESULT_CANCELED with no data.
        shadowOf(a).receiveResult(i, if (uri == null) RESULT_CANCELED else RESULT_OK, uri?.let { Intent().setData(it) })
        idle()
    }

    @Test
    fun profileShowsTheStoredAccount() {
        val png = File.createTempFile("pic", ".png").apply { ImageIO.write(BufferedImage(200, 150, 1), "png", this) }
        val a = open("c0", png.toURI().toString())
        assertEquals("User c0", TestApp.text(a, accountDisplayName))
        assertEquals("c0@example.com", TestApp.text(a, accountEmail))
        val v = a.findViewById<ImageView>(accountProfileImage)
        // The image loads asynchronously, so the test waits until a drawable is set.
        TestApp.awaitReply { v.drawable != null }
        val b = (v.drawable as BitmapDrawable).bitmap
        // The 200×150 source must be shown as a 110×110 bitmap whose corner pixel is 0.
        assertEquals(listOf(110, 110, 0), listOf(b.width, b.height, b.getPixel(0, 0)))
    }

    @Test
    fun changeApinIsCheckedThenSent() {
        val a = open("c1")
        val f = listOf(currentpin, enteredpin, confirmpin).map { a.findViewById<EditText>(it) }
        val ok = a.findViewById<View>(buttonConfirm)
        // Missing field, wrong length and mismatch each give their own toast.
        for ((p, t) in listOf("1234,,5678" to "Fill the required fields!", "1234,567,567" to "4 digits required!", "1234,5678,5679" to "APIN did not match")) {
            f.zip(p.split(",")).forEach { (e, s) -> e.setText(s) }
            click(ok); toast(t)
        }
        // Fields 0 and 1 still hold 1234 and 5678 from the last case, so a matching confirmation
        // gives a valid change.
        f[2].setText("5678"); ok.performClick()
        val d = getLatestDialog()
        assertTrue(d.isShowing)
        TestApp.awaitReply { !d.isShowing }
        toast("APIN changed")
        assertNotNull(a.findViewById(gridLayout))
    }

    @Test
    fun chosenKeyFileIsStored() {
        val a = open("c2")
        pick(a, change_pin_generate_key, ACTION_GET_CONTENT, null)
        // Cancelling the picker must leave the key unchanged and explain why.
        toast("No file received. Please choose a valid file or create a new one.")
        val k = File(a.cacheDir, "k").apply { writeText("my key") }
        pick(a, change_pin_generate_key, ACTION_GET_CONTENT, Uri.fromFile(k))
        toast("Your encryption key is saved successfully.")
        // The file's text itself, not its URI, is stored under pin_manager_key.
        assertEquals("my key", prefs.getString("pin_manager_key", null))
        assertNotNull(a.findViewById(gridLayout))
    }

    @Test
    fun saveKeyStoresThePickedLocation() {
        val a = open("c3")
        // The button starts hidden; performClick still fires its listener.
        assertEquals(View.GONE, a.findViewById<View>(change_pin_save_key).visibility)
        pick(a, change_pin_save_key, ACTION_CREATE_DOCUMENT, null)
        toast("Failed to save the encryption key.")
        val u = Uri.fromFile(File(a.cacheDir, "out"))
        pick(a, change_pin_save_key, ACTION_CREATE_DOCUMENT, u)
        // Here the picked URI string is what gets stored under pin_manager_key.
        assertEquals(u.toString(), prefs.getString("pin_manager_key", null))
    }

    @Test
    fun signOutClearsEverything() {
        val a = open("c4")
        click(a.findViewById(buttonSetup))
        assertFalse(getLatestDialog().isShowing)
        assertNull(prefs.getString("uid", null))
        // Sign-out must leave the key holder with zero bytes.
        assertEquals(0, (MainActivity.keyHolder.target as ByteArray).size)
        assertNotNull(a.findViewById(google_sign_in_button))
        a.onBackPressed()
        // Back from the sign-in screen finishes the activity.
        assertTrue(a.isFinishing)
    }
}
