/*
 * Tests the APIN setup screen, reached by launching with only the uid stored after signing that
 * uid in on the server. It checks the validation toasts, the show/hide toggles, submission through
 * a progress dialog to the PIN grid, saving the key file through a create-document request, and
 * signing out from the menu.
 */
package app.passwords

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.method.PasswordTransformationMethod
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AccountSetupFragmentTest {
    /**
     * signIn posts to the server before launch, so the app finds the account but no setup_complete
     * flag.
     */
    private fun open(uid: String) = TestApp.run { signIn(uid); launch("uid" to uid) }

    @Test
    fun apinIsCheckedThenSetUp() {
        val a = open("s1")
        val p = listOf(cntCrPassword1, cntCrPassword2).map { a.findViewById<EditText>(it) }
        val ok = a.findViewById<Button>(apin_submit_btn)
        // Empty fields, a two-digit APIN and a mismatch must each give their own toast; splitting
        // "," yields two empty strings.
        for ((x, t) in listOf("," to "Empty APIN!", "12,12" to "4 digit APIN required!", "1234,1235" to "APIN did not matched!")) {
            p.zip(x.split(",")).forEach { (e, s) -> e.setText(s) }
            click(ok)
            assertEquals(t, getTextOfLatestToast())
        }
        // Each eye button first shows its field as plain text, and a second click masks it again.
        for ((t, e) in listOf(pwd_show_btn1, pwd_show_btn2).zip(p)) {
            click(a.findViewById(t))
            assertNull(e.transformationMethod)
            click(a.findViewById(t))
            assertTrue(e.transformationMethod is PasswordTransformationMethod)
        }
        // p[0] still holds "1234" from the last case, so this makes the two fields match;
        // performClick without idle keeps the dialog observable.
        p[1].setText("1234"); ok.performClick()
        val d = getLatestDialog()
        assertTrue(d.isShowing)
        // Polls up to 500 times at 10 ms, running the main looper, until the server reply
        // dismisses the dialog.
        repeat(500) { if (d.isShowing) { Thread.sleep(10); idle() } }
        assertFalse(d.isShowing)
        assertTrue(prefs.getBoolean("setup_complete", false))
        assertNotNull(a.findViewById(gridLayout))
    }

    @Test
    fun saveKeyWritesThePickedDocument() {
        val a = open("s2")
        fun pick(f: File) {
            click(a.findViewById(load_storage_btn))
            val i = shadowOf(a).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, i.action)
            // The request must be a create-document intent titled pm_enc.key.
            assertEquals("pm_enc.key", i.getStringExtra(Intent.EXTRA_TITLE))
            shadowOf(a).receiveResult(i, RESULT_OK, Intent().setData(Uri.fromFile(f)))
            idle()
        }
        // A file under a missing directory cannot be written, which must produce the failure
        // toast.
        pick(File(a.cacheDir, "no/dir"))
        assertEquals("Failed to save encryption key.", getTextOfLatestToast())
        val out = File(a.cacheDir, "saved")
        pick(out)
        // The chosen file must receive exactly the bytes of pm_enc.key in filesDir.
        assertEquals(File(a.filesDir, "pm_enc.key").readText(), out.readText())
        val s = a.findViewById<TextView>(txtCntStateValue)
        assertEquals("Encryption key saved", s.text.toString())
        // Success also turns the state text to this green.
        assertEquals(Color.parseColor("#00b400"), s.currentTextColor)
    }

    @Test
    fun signOutReturnsToSignIn() {
        val a = open("s3")
        // The setup menu item signs out: it clears the stored uid, empties the key holder and
        // shows the sign-in button.
        a.onOptionsItemSelected(RoboMenuItem(action_setup))
        idle()
        assertFalse(getLatestDialog().isShowing)
        assertNull(prefs.getString("uid", null))
        assertEquals(0, (MainActivity.keyHolder.target as ByteArray).size)
        assertNotNull(a.findViewById(google_sign_in_button))
    }
}
