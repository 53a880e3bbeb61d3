package app.passwords

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import dev.pages.pmweb.MainActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standins.PasswordApiServer

/** Runs MainActivity against the API stand-in on this machine, as the tests' user. */
object TestApp {
    /**
     * The 16-character key that every signed-in test account uses.
     */
    const val KEY = "0123456789abcdef"

    val server: PasswordApiServer by lazy {
        // Port 0 takes any free port. The URL is published before any activity is launched.
        PasswordApiServer.start(0).also { System.setProperty("pmweb.api.url", it.url) }
    }

    /** Starts the app with only these prefs stored (Strings and Booleans). */
    fun launch(vararg prefs: Pair<String, Any>): MainActivity {
        server
        // clear() drops prefs left by earlier tests.
        val editor = RuntimeEnvironment.getApplication().getSharedPreferences("passwordmanager", Context.MODE_PRIVATE).edit().clear()
        // Any value that is not a Boolean is cast to String, so other types throw.
        for ((key, value) in prefs) if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value as String)
        editor.commit()
        // Idling runs the work that creation posted, so the first screen is in place on return.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    /** An account with APIN 1234 whose key is KEY, signed in on the PIN screen. */
    fun launchSignedIn(uid: String) = launch("uid" to uid, "email" to "$uid@example.com", "displayName" to "User $uid",
        "photoUrl" to "null", "setup_complete" to true, "enc_key" to KEY)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun click(view: View) {
        view.performClick()
        idle()
    }

    /** Runs what other threads (OkHttp's replies) post to the main thread until done holds, 10 s at most. */
    fun awaitReply(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        // Fails the test if done still doesn't hold after 10 s.
        assertTrue(done())
    }

    fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Posts straight to the API stand-in, as another device of the same user would. */
    fun post(path: String, body: JSONObject): JSONObject {
        val request = Request.Builder().url(server.url + path)
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        // execute blocks the test thread. use closes the response once its body has been read.
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body.string()) }
    }

    /** Signs uid in on the API stand-in, with an (unsigned) ID token for it. */
    fun signIn(uid: String) = post("pm/verifyapin", JSONObject().put("uid", uid).put("apin", "")
        .put("idToken", "h." + java.util.Base64.getUrlEncoder().encodeToString("{\"sub\":\"$uid\"}".toByteArray()) + ".s"))

    /** Registers uid with APIN 1234. */
    fun register(uid: String) {
        signIn(uid)
        post("pm/accountsetup", JSONObject().put("uid", uid).put("apin1", "1234").put("apin2", "1234"))
    }
}
