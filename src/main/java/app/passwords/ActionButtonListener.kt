/*
 * Maps an action code to what a button on the password list does: 1 opens an empty editor, 2 opens
 * the generator screen, 0 and 3 filter by the typed keyword, and any other code undoes a filter.
 */
package app.passwords

import android.view.View
import dev.pages.pmweb.R

class ActionButtonListener(

    private val fragment: PasswordListFragment,
    private val action: Int

) : View.OnClickListener {

    override fun onClick(v: View?) {

        when(action) {

            1 -> {

                fragment.openEditor("Add new password", null, true)

            }

            2 -> {

                val generateDialog = PasswordGeneratorFragment(null, fragment.apin, null, true)

                fragment.parentFragmentManager.beginTransaction().setReorderingAllowed(true)
                    .replace(R.id.fragment_container_view, generateDialog).addToBackStack(null).commit()

            }

            3, 0 -> {

                PasswordListFragment.hideKeyboard(fragment.listSearchKeyword)
                fragment.filterItems(fragment.listSearchKeyword.text.toString())

            }

            else -> {

                // Clearing resets the field and refills the adapter from allItems, then rebinds
                // code 0 so the same button searches again.
                fragment.listSearchKeyword.setText("")
                fragment.listViewAdapter.clear()
                fragment.listViewAdapter.addAll(fragment.allItems)
                fragment.listViewAdapter.notifyDataSetChanged()
                fragment.searchLabel = "Search"
                fragment.listSearchBtn.text = "Search"
                fragment.listSearchBtn.setOnClickListener(ActionButtonListener(fragment, 0))

            }

        }

    }

}
