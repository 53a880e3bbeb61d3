/*
 * Routes ChangePinFragment's three action buttons by action. Action 0 shows the loading dialog and
 * runs AuthCoroutine id 2. Action 1 opens the fragment's file picker. Any other value has
 * MainActivity's resultLauncher ask where to save "pm_enc.key".
 */
package app.passwords

import android.net.Uri
import android.view.View
import dev.pages.pmweb.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PinActionClickListener(
    private val owner: ChangePinFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val fragment = owner

        when (action) {
            0 -> {
                fragment.loadingDialog.show()
                CoroutineScope(Dispatchers.Main).launch { AuthCoroutine(fragment, null, 2).run() }
            }
            1 -> {
                fragment.launcher.launch("*/*")
                fragment.apiClient.showToast("Please choose the encryption key file.")
            }
            else -> {
                MainActivity.instance.let { activity ->
                    // Store the key once the user has picked where to save it
                    activity.onBackCallback = { result: Uri? ->
                        if (result != null) MainActivity.prefs.edit().apply { putString("pin_manager_key", result.toString()) }.apply()
                        else fragment.apiClient.showToast("Failed to save the encryption key.")
                    }
                    // A non-null Uri's string form goes under pin_manager_key, the key the
                    // fragment's launcher fills with file text.
                    activity.resultLauncher.launch("pm_enc.key")
                }
            }
        }
    }
}
