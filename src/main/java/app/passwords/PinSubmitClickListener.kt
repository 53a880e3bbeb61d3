/*
 * Validates ChangePinFragment's three PIN fields and posts them only if every check passes. Checks
 * run in order: any blank field, then any length other than four, then a mismatch between new and
 * confirm. Each failure shows its own toast and sends nothing. On success, uid plus old, new and
 * again go to apiPath, and afterPostRequest receives the reply.
 */
package app.passwords

import android.view.View
import android.widget.EditText
import dev.pages.pmweb.MainActivity
import org.json.JSONObject

class PinSubmitClickListener(
    private val outerFragment: ChangePinFragment,
    private val pinFieldOld: EditText,
    private val pinFieldNew: EditText,
    private val pinFieldConfirm: EditText
) : View.OnClickListener {

    override fun onClick(v: View) {
        val textOld = pinFieldOld.text
        val textNew = pinFieldNew.text
        val textConfirm = pinFieldConfirm.text

        // isBlank is also true for whitespace-only text. Because this is checked first, an empty
        // field reports "Fill the required fields!" rather than the length message.
        val hasEmptyField = textOld.isBlank() || textNew.isBlank() || textConfirm.isBlank()
        // Compares lengths only. For example, "123" fails here, while "1234" and "12345" would
        // differ in outcome.
        val allValid = textOld.length == 4 && textNew.length == 4 && textConfirm.length == 4

        when {
            hasEmptyField -> {
                outerFragment.apiClient.showToast("Fill the required fields!")
            }
            !allValid -> {
                outerFragment.apiClient.showToast("4 digits required!")
            }
            // Compared through toString so that plain characters are compared, not Editable
            // objects.
            textNew.toString() != textConfirm.toString() -> {
                outerFragment.apiClient.showToast("APIN did not match")
            }
            else -> {
                val payload = JSONObject().apply {
                    val userId = MainActivity.prefs.getString("uid", "")
                    put("uid", userId)
                    put("old", textOld)
                    put("new", textNew)
                    put("again", textConfirm)
                }

                // ResponseHandler's final branch dismisses this dialog whether the request
                // succeeds or fails.
                outerFragment.loadingDialog.show()
                outerFragment.apiClient.postJson(
                    outerFragment.apiPath,
                    payload.toString(),
                    outerFragment::afterPostRequest
                )
            }
        }
    }
}
