/*
 * Runs the keyword filter when the keyboard's search action fires, after hiding the keyboard.
 */
package app.passwords

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class SearchEditorActionListener(

    private val fragment: PasswordListFragment

) : TextView.OnEditorActionListener {

    override fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {

        if(actionId == EditorInfo.IME_ACTION_SEARCH) {

            PasswordListFragment.hideKeyboard(fragment.listSearchKeyword)
            fragment.filterItems(fragment.listSearchKeyword.text.toString())

            return true
        }

        // Returning false for other actions leaves them to the text view's default handling.
        return false

    }

}
