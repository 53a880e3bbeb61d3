/*
 * A MenuProvider whose action chooses both the menu it inflates and how items are handled. Action
 * 0 belongs to VerifyPinFragment: abandoning opens ChangePinFragment in key mode. Action 1 belongs
 * to PasswordListFragment: reload posts uid and apin to reloadPath, and the reply goes to
 * afterReloadRequest. Any other action belongs to AccountSetupFragment: setup shows the loading
 * dialog and runs AuthCoroutine id 1 on the main dispatcher. The target must match the action, or
 * the cast throws.
 */
package app.passwords

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import dev.pages.pmweb.MainActivity
import dev.pages.pmweb.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class MenuListener(
    private val action: Int,
    private val target: Fragment
) : MenuProvider {

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        when (action) {
            0 -> menuInflater.inflate(R.menu.menu_appbar_abandon, menu)
            1 -> menuInflater.inflate(R.menu.menu_password_list, menu)
            else -> menuInflater.inflate(R.menu.menu_verify_pin, menu)
        }
    }

    /**
     * Returns true only for the single item each mode handles. Returning false lets other menu
     * handling continue.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when (action) {
        0 -> {
            val fragment = target as VerifyPinFragment
            when (menuItem.itemId) {
                R.id.action_abandon -> {
                    fragment.parentFragmentManager.beginTransaction().apply {
                        setReorderingAllowed(true)
                        // Passing false hides the save-key button on the new screen.
                        replace(R.id.fragment_container_view, ChangePinFragment(false))
                        // Kept on the back stack so Back returns to the verify screen.
                        addToBackStack(null)
                        commit()
                    }
                    true
                }
                else -> false
            }
        }
        1 -> {
            val fragment = target as PasswordListFragment
            when (menuItem.itemId) {
                R.id.action_reload -> {
                    val payload = JSONObject().apply {
                        put("uid", MainActivity.prefs.getString("uid", ""))
                        put("apin", fragment.apin)
                    }

                    // No loading dialog is shown for a reload, unlike the other two actions.
                    fragment.apiClient.postJson(
                        fragment.reloadPath,
                        payload.toString(),
                        fragment::afterReloadRequest
                    )
                    true
                }
                else -> false
            }
        }
        else -> {
            val fragment = target as AccountSetupFragment
            when (menuItem.itemId) {
                R.id.action_setup -> {
                    // Shown before the coroutine starts. Dispatchers.Main keeps AuthCoroutine's
                    // start on the main thread.
                    fragment.loadingDialog.show()
                    // AuthCoroutine id 1 signs out from the setup screen; PinActionClickListener
                    // starts id 2 from the APIN change screen.
                    CoroutineScope(Dispatchers.Main).launch { AuthCoroutine(fragment, null, 1).run() }
                    true
                }
                else -> false
            }
        }
    }
}
