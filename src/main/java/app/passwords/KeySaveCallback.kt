/*
 * Takes the Uri chosen for saving the encryption key. When the Uri is non-null and MainActivity
 * exports the key there, the status label turns green; otherwise, including for a null Uri, a
 * toast reports the failure.
 */
package app.passwords

import android.graphics.Color
import android.net.Uri
import android.widget.TextView
import dev.pages.pmweb.MainActivity

class KeySaveCallback(val statusView: TextView, val owner: AccountSetupFragment) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        if (uri != null && MainActivity.instance.exportKeyFile(uri)) {
            statusView.text = "Encryption key saved"
            statusView.setTextColor(Color.parseColor("#00b400"))
        } else {
            owner.apiClient.showToast("Failed to save encryption key.")
        }
    }
}
