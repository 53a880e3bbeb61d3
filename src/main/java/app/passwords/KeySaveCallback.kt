package app.passwords

import android.graphics.Color
import android.net.Uri
import android.widget.TextView

/**
 * Invoked with the URI chosen for saving; only a successful save updates the status text, and a
 * failure only shows a toast.
 */
class KeySaveCallback(val statusView: TextView, val owner: AccountSetupFragment) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        if (com.bumptech.glide.d_2.I().saveKey(uri)) {
            statusView.text = "Encryption key saved"
            statusView.setTextColor(Color.parseColor("#00b400"))
        } else {
            owner.authClient.showToast("Failed to save encryption key.")
        }
    }
}
