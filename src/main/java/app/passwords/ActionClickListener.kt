/*
 * Handles clicks for two screens chosen by mode: 0 starts Google sign-in on a SignInFragment, and
 * any other value validates and submits an AccountSetupFragment's APIN form. An owner of the wrong
 * type makes the cast throw. The form is checked step by step, and each failure toasts and leaves
 * onClick. Only a valid form shows the loading dialog and posts uid, apin1 and apin2 to the
 * fragment's endpoint, with the reply returning through afterPostRequest.
 */
package app.passwords

import android.view.View
import androidx.fragment.app.Fragment
import dev.pages.pmweb.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class ActionClickListener(val mode: Int, val owner: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val f = owner as SignInFragment
                // signInWithGoogle suspends, so it has to run inside a coroutine, here one on the
                // main thread.
                CoroutineScope(Dispatchers.Main).launch { f.signInWithGoogle() }
            }
            else -> {
                val f = owner as AccountSetupFragment
                val postData = JSONObject()
                // uid was stored by SignInFragment at sign-in; if it is absent, an empty string is
                // sent.
                postData.put("uid", MainActivity.prefs.getString("uid", ""))

                f.apinList.forEachIndexed { i, field ->
                    if (field.text.isBlank()) {
                        f.apiClient.showToast("Empty APIN!")
                        return
                    }
                    // Index 0 becomes apin1 and index 1 becomes apin2.
                    val idx = i + 1
                    val key = "apin$idx"
                    postData.put(key, field.text)
                }
                // Only the first field's length is checked; the equality test below then holds the
                // confirmation to the same length.
                if (f.apinList[0].text.length != 4) {
                    f.apiClient.showToast("4 digit APIN required!")
                    return
                }
                val apin = f.apinList[0].text.toString()
                val confirmation = f.apinList[1].text.toString()
                if (apin != confirmation) {
                    f.apiClient.showToast("APIN did not matched!")
                    return
                }

                f.loadingDialog.show()

                f.apiClient.postJson(
                    f.endpoint,
                    postData.toString(),
                    f::afterPostRequest
                )
            }
        }
    }
}
