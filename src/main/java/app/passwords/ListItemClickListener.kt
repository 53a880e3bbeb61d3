/*
 * Handles taps by mode. Mode 0 opens the tapped entry in the editor. Any other mode treats the
 * tapped text as a search term, as the search field's suggestion dropdown does.
 */
package app.passwords

import android.view.View
import android.widget.AdapterView

class ListItemClickListener(

    private val fragment: PasswordListFragment,
    private val mode: Int

) : AdapterView.OnItemClickListener {

    override fun onItemClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {

        when(mode) {

            0 -> {

                val item = fragment.listItems[position]
                fragment.openEditor("Edit password", item, false)

            }

            else -> {

                val clickedItem = parent.getItemAtPosition(position).toString()

                PasswordListFragment.hideKeyboard(fragment.listSearchKeyword)
                fragment.filterItems(clickedItem)

            }

        }

    }

}
