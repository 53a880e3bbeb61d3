/*
 * Tests the Google sign-in screen. The system properties pmweb.signin.sub and pmweb.signin.fail
 * are set before launch to choose the signed-in account or a refusal, and they are cleared after
 * each test. `signIn` launches with empty prefs and taps the sign-in button; routing then depends
 * on the server's reply about the account's APIN. `extractUid` is checked directly on hand-built
 * tokens.
 */
package app.passwords

import android.util.Base64
import android.view.View
import dev.pages.pmweb.MainActivity
import dev.pages.pmweb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInFragmentTest {
    @After
    fun reset() {
        // Clearing both properties keeps a failure flag or account from leaking into the next
        // test.
        System.clearProperty("pmweb.signin.fail")
        System.clearProperty("pmweb.signin.sub")
    }

    private fun signIn(sub: String): MainActivity {
        System.setProperty("pmweb.signin.sub", sub)
        val activity = TestApp.launch()
        TestApp.click(activity.findViewById(R.id.google_sign_in_button))
        return activity
    }

    @Test
    fun signInStoresTheAccountAndRoutesByItsApin() {
        val activity = signIn("new-user")
        assertEquals("Signed in as Test User", ShadowToast.getTextOfLatestToast())
        assertEquals("new-user", MainActivity.prefs.getString("uid", null))
        assertEquals("test.user@example.com", MainActivity.prefs.getString("email", null))
        assertEquals("Test User", MainActivity.prefs.getString("displayName", null))
        // The key holder must hold exactly the bytes of the stored enc_key.
        assertEquals(MainActivity.prefs.getString("enc_key", null), String(MainActivity.keyHolder.target as ByteArray))
        // A new account has no APIN, so after the reply the app opens setup and stores
        // setup_complete as false.
        TestApp.awaitReply { activity.findViewById<View>(R.id.apin_submit_btn) != null }
        assertEquals(false, MainActivity.prefs.getBoolean("setup_complete", true))
        assertNotNull(activity.findViewById(R.id.apin_submit_btn))

        TestApp.register("old-user")
        val again = signIn("old-user")
        // A registered account goes to the PIN grid and stores setup_complete as true.
        TestApp.awaitReply { again.findViewById<View>(R.id.gridLayout) != null }
        assertEquals(true, MainActivity.prefs.getBoolean("setup_complete", false))
        assertNotNull(again.findViewById(R.id.gridLayout))
    }

    @Test
    fun failedSignInStaysOnTheScreen() {
        System.setProperty("pmweb.signin.fail", "true")
        val activity = signIn("anyone")
        assertEquals("Sign-in failed: the Google account refused to sign in", ShadowToast.getTextOfLatestToast())
        assertNull(MainActivity.prefs.getString("uid", null))
        assertNotNull(activity.findViewById(R.id.google_sign_in_button))
    }

    @Test
    fun extractUidReadsTheSubClaim() {
        // Builds three dot-separated parts with the payload in URL-safe Base64, without padding or
        // line breaks.
        fun token(payload: String) = "h." + Base64.encodeToString(payload.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) + ".s"
        assertEquals("a-b", SignInFragment.extractUid(token("{\"sub\":\"a-b\"}")))
        // A payload without sub gives "", while only two parts or a payload that is not JSON give
        // null.
        assertEquals("", SignInFragment.extractUid(token("{\"name\":\"x\"}")))
        assertNull(SignInFragment.extractUid("only.two"))
        assertNull(SignInFragment.extractUid(token("not json")))
    }
}
