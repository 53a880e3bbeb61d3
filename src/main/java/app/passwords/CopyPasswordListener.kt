/*
 * On a long press, decrypts the entry's stored password through MainActivity's keyHolder and
 * copies it to the clipboard as plain text.
 */
package app.passwords

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import dev.pages.pmweb.MainActivity

class CopyPasswordListener(

    private val fragment: PasswordListFragment

) : AdapterView.OnItemLongClickListener {

    override fun onItemLongClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ): Boolean {

        // The row position indexes listItems, so that list must line up with the rows the list
        // view currently shows.
        val item = fragment.listItems[position]
        val password = MainActivity.keyHolder.decrypt(item.password)
        val context = fragment.requireContext()
        val fragmentActivity = fragment.requireActivity()

        if(!password.isBlank()) {

            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("PasswordManager", password)

            clipboard.setPrimaryClip(clip)

            Toast.makeText(fragmentActivity, "Password Copied to clipboard", Toast.LENGTH_SHORT).show()

        }

        // Returning true consumes the long press even when the password was blank and nothing was
        // copied.
        return true

    }

}
