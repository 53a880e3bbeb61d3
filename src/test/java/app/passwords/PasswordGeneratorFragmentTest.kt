/*
 * Tests the add/edit password form and its generator, reached from the list that `openList` opens.
 * Small helpers read and fill fields by id; `form` fixes the order of app, user and password in
 * both `fill` and `fields`. `savedPass` reads the first entry's stored password from the server,
 * so tests can check what was actually sent and decrypt it with `cipher`.
 */
package app.passwords

import android.text.method.PasswordTransformationMethod
import android.widget.*
import app.passwords.TestApp.awaitReply
import dev.pages.pmweb.MainActivity
import dev.pages.pmweb.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class PasswordGeneratorFragmentTest : PasswordScreens {
    private val form = listOf(R.id.appWebsiteNameField, R.id.emailUsernameField, R.id.passwordField)
    private lateinit var a: MainActivity

    private fun <T : android.view.View> v(id: Int): T = a.findViewById(id)
    private fun text(id: Int) = TestApp.text(a, id)
    private fun click(id: Int) = TestApp.click(a.findViewById(id))
    private fun fill(vararg t: String) = form.forEachIndexed { i, id -> v<EditText>(id).setText(t[i]) }
    private fun fields() = form.map { text(it) }
    // The order is uppercase, lowercase, numbers, symbols; the index-based checks below depend on
    // it.
    private fun checks() = listOf(R.id.uppercaseCheck, R.id.lowercaseCheck, R.id.numbersCheck, R.id.symbolsCheck).map { v<CheckBox>(it) }
    // Follows the reply shape: the first group's "passwords" array, first entry, field "pass".
    private fun savedPass(uid: String) = stored(uid).getJSONObject(0).getJSONArray("passwords").getJSONObject(0).getString("pass")

    @Test
    fun generateFollowsCheckedSetsAndLength() {
        a = openList("gen")
        click(R.id.generatePasswordBtn)
        v<SeekBar>(R.id.characterLength).progress = 19
        // Length is progress + 1, so progress 19 shows 20.
        assertEquals("Number of characters: 20", text(R.id.characterLengthCount))
        // Odd indexes check lowercase and symbols only.
        checks().forEachIndexed { i, box -> box.isChecked = i % 2 == 1 }
        click(R.id.generateBtn)
        val pw = text(R.id.passwordField)
        // The result must be exactly 20 characters, all lowercase letters or the listed symbols.
        assertTrue(pw, pw.matches(Regex("""[a-z!@#$%^&*()=+\[\]{};|<>?-]{20}""")))
        checks().forEach { it.isChecked = false }
        click(R.id.generateBtn)
        // With all boxes cleared, generation refuses with a toast.
        assertEquals("Check at least one option to generate password!", toast())
    }

    @Test
    fun toggleCopyAndReset() {
        a = openList("tog", "Mail/me/Pw1")
        openRow(a)
        val pw = v<EditText>(R.id.passwordField)
        click(R.id.toggleButton)
        assertNull(pw.transformationMethod)
        click(R.id.toggleButton)
        assertTrue(pw.transformationMethod is PasswordTransformationMethod)
        click(R.id.copyBtn)
        // Copy puts the plaintext password, not its ciphertext, on the clipboard.
        assertEquals("Pw1", clip(a))
        assertEquals("Password Copied to clipboard", toast())
        click(R.id.resetBtn)
        assertEquals(listOf("", "", ""), fields())
        assertTrue(v<EditText>(R.id.appWebsiteNameField).isEnabled)
        // Reset clears all fields, re-enables the app field and switches the title back to add
        // mode.
        assertEquals("Add new password", text(R.id.passwordTitle))
    }

    @Test
    fun saveRequiresFieldsAndPostsEncrypted() {
        a = openList("save")
        click(R.id.addItemBtn)
        click(R.id.saveBtn)
        assertEquals("Fill the required fields!", toast())
        fill("Git", "dev", "s3cret")
        // An empty key must make encryption fail before anything is posted, as the empty stored
        // list confirms.
        MainActivity.keyHolder.target = ByteArray(0)
        click(R.id.saveBtn)
        assertEquals("Encryption failed! Check your encryption key.", toast())
        assertEquals(0, stored("save").length())
        MainActivity.keyHolder.target = TestApp.KEY.toByteArray()
        // performClick without idle, so the progress dialog can be seen before the reply arrives.
        v<Button>(R.id.saveBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        awaitReply { !dialog.isShowing }
        assertFalse(dialog.isShowing)
        assertEquals(listOf("", "", ""), fields())
        assertEquals("Password saved", toast())
        val pass = savedPass("save")
        // The stored password must differ from the plaintext yet decrypt back to it.
        assertTrue(pass != "s3cret" && cipher.decrypt(pass) == "s3cret")
        // The server APIN becomes 9999 while the app still sends 1234, so the next save is
        // rejected.
        changeApin("save")
        fill("X", "y", "z")
        click(R.id.saveBtn)
        awaitReply { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("Forbidden", toast())
    }

    @Test
    fun editModeFillsFormAndUpdatesId() {
        a = openList("edit", "Mail/me/ABC!!")
        openRow(a)
        assertEquals(listOf("Mail", "me", "ABC!!"), fields())
        assertFalse(v<EditText>(R.id.appWebsiteNameField).isEnabled)
        // A 5-character password "ABC!!" gives progress 4, and its character sets check uppercase
        // and symbols.
        assertEquals(4, v<SeekBar>(R.id.characterLength).progress)
        assertEquals(listOf(true, false, false, true), checks().map { it.isChecked })
        a.supportFragmentManager.beginTransaction().replace(R.id.fragment_container_view, androidx.fragment.app.Fragment()).addToBackStack(null).commit()
        TestApp.idle()
        a.onBackPressed()
        TestApp.idle()
        // The checkbox state must survive the view being recreated when the fragment comes back
        // from the back stack.
        assertEquals(listOf(true, false, false, true), checks().map { it.isChecked })
        fill("Mail", "me", "new")
        click(R.id.saveBtn)
        awaitReply { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("Password updated", toast())
        // Saving in edit mode replaces the entry rather than adding one.
        assertEquals(1 to "new", stored("edit").length() to cipher.decrypt(savedPass("edit")))
    }
}
