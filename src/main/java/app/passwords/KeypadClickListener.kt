/*
 * One click listener serves two unrelated actions; target and data are cast differently for each.
 * Action 0 drives the VerifyPinFragment keypad: digit buttons build enteredPin up to four
 * characters and mask one field each, CLS resets, and OK posts the profile with the PIN. Any other
 * action installs a KeySaveCallback on MainActivity and launches its resultLauncher for
 * "pm_enc.key". If the constructor arguments don't match the action, the casts throw
 * ClassCastException.
 */
package app.passwords

import android.view.View
import android.widget.Button
import android.widget.TextView
import dev.pages.pmweb.MainActivity
import org.json.JSONObject

class KeypadClickListener(
    private val target: Any,
    private val data: Any,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val fragment = target as VerifyPinFragment
                val button = data as Button
                // The button label picks the branch. Any label other than CLS or OK is appended as
                // a digit.
                val text = button.text.toString()

                when (text) {
                    "CLS" -> fragment.resetPin()
                    "OK" -> {
                        val payload = JSONObject().apply {
                            put("uid", MainActivity.prefs.getString("uid", ""))

                            put("email", MainActivity.prefs.getString("email", ""))
                            put("displayName", MainActivity.prefs.getString("displayName", ""))
                            put("photoUrl", MainActivity.prefs.getString("photoUrl", ""))
                            put("apin", fragment.enteredPin)
                        }

                        // The dialog is shown before the request starts, so it covers the whole
                        // wait.
                        fragment.loadingDialog.show()
                        fragment.apiClient.postJson(
                            fragment.apiPath,
                            payload.toString(),
                            fragment::afterPostRequest
                        )
                    }
                    else -> {
                        // Input stops at four characters until CLS is pressed. For example, after
                        // pressing 1 and 2, enteredPin is "12" and pinIndex is 2, so the next
                        // digit masks pinFields[2].
                        if (fragment.enteredPin.length < 4) {
                            fragment.enteredPin += text
                            fragment.pinFields[fragment.pinIndex].text = "*"
                            fragment.pinIndex++
                        }
                    }
                }
            }
            else -> {
                val textView = target as TextView
                val fragment = data as AccountSetupFragment

                MainActivity.instance.let { activity ->
                    activity.onBackCallback = KeySaveCallback(textView, fragment)
                    activity.resultLauncher.launch("pm_enc.key")
                }
            }
        }
    }
}
