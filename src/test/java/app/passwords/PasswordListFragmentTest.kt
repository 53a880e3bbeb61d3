/*
 * Helpers shared by the list and generator tests, and the tests of the password list.
 * `PasswordScreens` posts JSON straight to the server's pm paths as uid with APIN 1234, encrypts
 * seeded usernames and passwords with `cipher`, and `openList` seeds entries, launches signed in,
 * taps 1, 2, 3, 4, K on the PIN grid and waits for the list. `views` builds every row from the
 * adapter so assertions see current data. The tests cover row display, search, long-press copy,
 * confirmed delete, reload and back-stack navigation.
 */
package app.passwords

import android.app.AlertDialog
import android.content.ClipboardManager
import android.graphics.drawable.ColorDrawable
import android.view.inputmethod.EditorInfo
import android.widget.*
import app.heartbeat.HeartbeatStore
import app.passwords.TestApp.awaitReply
import app.passwords.TestApp.click
import app.passwords.TestApp.idle
import app.passwords.TestApp.post
import app.passwords.TestApp.text
import dev.pages.pmweb.MainActivity
import dev.pages.pmweb.R
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.*

interface PasswordScreens {
    // The getter builds a new instance on each access, keyed with the app's test key.
    val cipher get() = HeartbeatStore(26, false).apply { target = TestApp.KEY.toByteArray() }
    fun json(uid: String) = JSONObject().put("uid", uid).put("apin", "1234")
    fun put(uid: String, app: String, user: String, pass: String) =
        post("pm/updatepassw", json(uid).put("appname", app).put("username", user).put("password", pass))
    fun stored(uid: String) = post("pm/reloadlist", json(uid)).getJSONArray("data")
    fun changeApin(uid: String) = post("pm/changeapin", json(uid).put("old", "1234").put("new", "9999").put("again", "9999"))
    fun openList(uid: String, vararg entries: String): MainActivity {
        TestApp.register(uid)
        // Entries are "app/user/pass"; the app name is sent as is, and the user and pass are
        // encrypted.
        entries.map { it.split("/") }.forEach { put(uid, it[0], cipher.encrypt(it[1]), cipher.encrypt(it[2])) }
        val a = TestApp.launchSignedIn(uid)
        val grid = a.findViewById<GridLayout>(R.id.gridLayout)
        "1234K".forEach { k -> click((0 until grid.childCount).map { grid.getChildAt(it) as Button }.first { it.text.last() == k }) }
        awaitReply { a.findViewById<ListView>(R.id.passwordListView) != null }
        return a
    }
    // Passing a null convertView makes the adapter build fresh views, so each call shows the
    // adapter's current contents.
    fun views(a: MainActivity) = a.findViewById<ListView>(R.id.passwordListView).let { l -> (0 until l.adapter.count).map { l.adapter.getView(it, null, l) } }
    // The view with id password shows the decrypted username, as the expected "Mail me" rows show.
    fun rows(a: MainActivity) = views(a).map { "${it.findViewById<TextView>(R.id.appName).text} ${it.findViewById<TextView>(R.id.password).text}" }
    fun openRow(a: MainActivity) = a.findViewById<ListView>(R.id.passwordListView).performItemClick(views(a)[0], 0, 0).also { idle() }
    fun toast() = ShadowToast.getTextOfLatestToast()
    fun clip(a: MainActivity) = a.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text?.toString()
}

@RunWith(RobolectricTestRunner::class)
class PasswordListFragmentTest : PasswordScreens {
    @Test
    fun rowsShowAppAndDecryptedUsername() {
        TestApp.register("rows")
        // This entry is stored with a plaintext username, before the list seeds its encrypted one.
        put("rows", "Old", "plain", "p")
        val a = openList("rows", "Mail/me/pw")
        // The plaintext username is shown unchanged, next to the decrypted "me".
        assertEquals(listOf("Old plain", "Mail me"), rows(a))
        // The two rows get different backgrounds: 0x1AFFFF00 for the plain entry and 0 for the
        // encrypted one.
        assertEquals(listOf(0x1AFFFF00, 0), views(a).map { (it.background as ColorDrawable).color })
    }

    @Test
    fun searchFiltersByTitle() {
        val a = openList("find", "Mail/a/1", "Bank/b/2", "mail/c/3")
        val all = rows(a)
        val field = a.findViewById<AutoCompleteTextView>(R.id.searchKeyword)
        val btn = a.findViewById<Button>(R.id.filterBtn)
        fun shown() = rows(a) to btn.text.toString()
        // Suggestions are the titles in list order.
        assertEquals(listOf("Mail", "Bank", "mail"), (0..2).map { field.adapter.getItem(it) })
        field.setText("  ")
        click(btn)
        // A blank query leaves every row and keeps the button as Search.
        assertEquals(all to "Search", shown())
        field.setText("MAIL  ")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Matching ignores case and trailing spaces, and the search key also filters; the button
        // then reads Clear.
        assertEquals(listOf("Mail a", "mail c") to "Clear", shown())
        // Pressing Clear restores all rows.
        click(btn)
        assertEquals(all to "Search", shown())
        field.setText("ban")
        click(btn)
        assertEquals(listOf("Bank b") to "Clear", shown())
        click(btn)
        // The dropdown is reproduced by a ListView sharing the field's adapter and click listener.
        val popup = ListView(a).apply { adapter = field.adapter; onItemClickListener = field.onItemClickListener }
        popup.performItemClick(popup.adapter.getView(2, null, popup), 2, 2)
        // Picking suggestion 2, "mail", filters as if it had been typed.
        assertEquals(listOf("Mail a", "mail c") to "Clear", shown())
    }

    @Test
    fun longPressCopiesPassword() {
        val a = openList("copy", "Blank/x/ ", "Mail/me/pw1")
        val list = a.findViewById<ListView>(R.id.passwordListView)
        list.onItemLongClickListener.onItemLongClick(list, views(a)[0], 0, 0)
        // A blank password copies nothing.
        assertNull(clip(a))
        list.onItemLongClickListener.onItemLongClick(list, views(a)[1], 1, 0)
        assertEquals("pw1", clip(a))
        assertEquals("Password Copied to clipboard", toast())
    }

    @Test
    fun confirmedDeleteRemovesEntry() {
        val a = openList("del", "Mail/me/1", "Bank/b/2")
        fun confirm(row: Int, done: () -> Boolean) {
            // The row's edit view opens a confirmation dialog whose positive button deletes the
            // entry.
            click(views(a)[row].findViewById(R.id.edit))
            click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
            awaitReply(done)
        }
        confirm(1) { stored("del").length() == 1 }
        // Deleting row 1 removes Bank, both on screen and on the server.
        assertEquals(listOf("Mail me"), rows(a))
        assertEquals(1, stored("del").length())
        changeApin("del")
        // After the APIN change, the server's reply is shown as a toast.
        confirm(0) { toast() == "Forbidden" }
        assertEquals("Forbidden", toast())
    }

    @Test
    fun reloadRebuildsList() {
        val a = openList("reload", "Mail/me/1")
        put("reload", "Git", cipher.encrypt("dev"), "x")
        a.onOptionsItemSelected(RoboMenuItem(R.id.action_reload))
        awaitReply { rows(a).size == 2 }
        // Reload appends the entry added on the server after the existing one.
        assertEquals(listOf("Mail me", "Git dev"), rows(a))
    }

    @Test
    fun addGenerateAndRowOpenOnBackStack() {
        val a = openList("nav", "Mail/me/1")
        fun back() {
            a.onBackPressed()
            idle()
            // Each pushed screen must pop back to the list with its row intact.
            assertEquals(listOf("Mail me"), rows(a))
        }
        click(a.findViewById(R.id.addItemBtn))
        assertEquals("Add new password", text(a, R.id.passwordTitle))
        back()
        click(a.findViewById(R.id.generatePasswordBtn))
        assertNotNull(a.findViewById(R.id.generateBtn))
        back()
        openRow(a)
        assertEquals("Edit password", text(a, R.id.passwordTitle))
        back()
    }
}
