/*
 * Starts PasswordApiServer with port 0 and passes its URL in the pmweb.api.url system property
 * before MainActivity is built. It then prints the class of the fragment shown in
 * fragment_container_view and the visible texts under it. Nothing is asserted, so this test fails
 * only when something throws.
 */
package dev.pages.pmweb

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standins.PasswordApiServer

/**
 * The app's start (README): MainActivity under Robolectric, with the API stand-in listening on this
 * machine and the client pointed at it; prints the screen it shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = PasswordApiServer.start(0)
        System.setProperty("pmweb.api.url", server.url)
        println("Password API stand-in listening on ${server.url}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs tasks queued on the main looper during setup, such as fragment transactions, so the
        // first screen is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container_view)
        println("Screen: ${fragment?.javaClass?.simpleName}")
        printTexts(activity.findViewById(R.id.fragment_container_view))
        server.stop()
    }

    private fun printTexts(view: View) {
        // Walks the views depth first and skips hidden views together with their children.
        // EditText is checked before TextView because it is also a TextView: an empty field prints
        // its hint in brackets, and a filled one falls to the TextView branch.
        if (view.visibility != View.VISIBLE) return
        if (view is EditText && view.text.isEmpty()) println("  [${view.hint}]")
        else if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
