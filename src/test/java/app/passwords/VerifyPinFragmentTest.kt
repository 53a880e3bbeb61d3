/*
 * Robolectric tests of the PIN keypad screen that a signed-in launch shows. Each test launches
 * MainActivity through TestApp, presses keypad buttons by their labels, then reads the four digit
 * slots or the view that replaced the keypad. A right PIN leads to the password list, built from
 * an entry stored through the API before launch. A wrong PIN shows a toast and resets the slots.
 * The abandon menu item opens a screen that Back leaves.
 */
package app.passwords

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import dev.pages.pmweb.MainActivity
import dev.pages.pmweb.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VerifyPinFragmentTest {
    private fun press(activity: MainActivity, vararg labels: String) {
        val grid = activity.findViewById<ViewGroup>(R.id.gridLayout)
        // Finds each label among the direct children of gridLayout by exact text and clicks it in
        // order; first() throws NoSuchElementException when no child carries the label.
        for (label in labels) TestApp.click((0 until grid.childCount).map { grid.getChildAt(it) as Button }.first { it.text == label })
    }

    /**
     * Joins the four slot texts in order, so an empty entry reads "----" and three digits read
     * "***-".
     */
    private fun slots(activity: MainActivity) =
        listOf(R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4).joinToString("") { TestApp.text(activity, it) }

    @Test
    fun rightPinOpensTheList() {
        TestApp.register("pin-right")
        // Stores one entry under PIN 1234 for this uid, so the list the right PIN opens should
        // hold exactly one row.
        TestApp.post("pm/updatepassw", JSONObject().put("uid", "pin-right").put("apin", "1234").put("id", JSONObject.NULL)
            .put("appname", "mail").put("username", "u").put("password", "p"))
        val activity = TestApp.launchSignedIn("pin-right")
        press(activity, "1", "2", "3", "4", "OK")
        TestApp.awaitReply { activity.findViewById<View>(R.id.passwordListView) != null }
        assertEquals(1, activity.findViewById<ListView>(R.id.passwordListView).adapter.count)
    }

    @Test
    fun wrongPinShowsTheMessageAndStartsAgain() {
        TestApp.register("pin-wrong")
        val activity = TestApp.launchSignedIn("pin-wrong")
        press(activity, "9", "9", "9", "9", "OK")
        // Waits until the latest dialog has closed, which here marks the reply as handled.
        TestApp.awaitReply { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("Wrong APIN!", ShadowToast.getTextOfLatestToast())
        assertEquals("----", slots(activity))
        assertNotNull(activity.findViewById(R.id.gridLayout))
    }

    @Test
    fun digitsFillFourSlotsAndClsClears() {
        val activity = TestApp.launchSignedIn("pin-cls")
        press(activity, "1", "2", "3")
        assertEquals("***-", slots(activity))
        // A fifth digit changes nothing once all four slots are filled.
        press(activity, "4", "5")
        assertEquals("****", slots(activity))
        press(activity, "CLS")
        assertEquals("----", slots(activity))
    }

    @Test
    fun abandonOpensTheChangeScreenAndBackReturns() {
        val activity = TestApp.launchSignedIn("pin-back")
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_abandon))
        TestApp.idle()
        assertNotNull(activity.findViewById(R.id.buttonConfirm))
        activity.onBackPressed()
        TestApp.idle()
        assertNull(activity.findViewById(R.id.buttonConfirm))
        assertNotNull(activity.findViewById(R.id.gridLayout))
        assertFalse(activity.isFinishing)
        // The first Back popped only the opened screen; this second one, with nothing left to pop,
        // finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
