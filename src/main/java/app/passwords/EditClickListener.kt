package app.passwords

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * The row's edit control: asks whether to delete the entry, and DeleteClickListener does it.
 */
class EditClickListener(
    private val adapter: PasswordListAdapter,
    private val entry: ListItem,
    private val decryptedText: String,
    private val position: Int
) : View.OnClickListener {
    /**
     * position is captured when the listener is built. The dialog shows the decrypted text as its
     * message, and Cancel's null listener only dismisses it.
     */
    override fun onClick(v: View?) {
        AlertDialog.Builder(adapter.context)
            .setTitle(entry.title)
            .setMessage(decryptedText)
            .setPositiveButton("Delete", DeleteClickListener(adapter, position, entry))
            .setNegativeButton("Cancel", null)
            .create()
            .show()
    }
}
