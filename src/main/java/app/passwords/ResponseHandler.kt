/*
 * A Runnable that carries one request's outcome to the screen that made it, with action choosing
 * which type target is cast to. A failure shows data as a toast. A success parses data as JSON and
 * updates that screen: it navigates, refreshes a list, resets a form or stores the "setup" flag.
 * Both constructors set the same four fields and differ only in argument order and target type.
 * JSON getters throw JSONException on a missing key, and run does not catch it.
 */
package app.passwords

import androidx.fragment.app.Fragment
import dev.pages.pmweb.MainActivity
import dev.pages.pmweb.R
import org.json.JSONObject

class ResponseHandler : Runnable {
    private val action: Int
    private val status: Boolean
    private val data: String
    private val target: Any

    /**
     * Accepts Any so that non-fragment targets, such as action 1's adapter, can be passed. Note
     * the argument order: type first and success last, the reverse of the other constructor.
     */
    constructor(kType: Int, target: Any, data: String, success: Boolean) {
        this.action = kType
        this.status = success
        this.data = data
        this.target = target
    }
    constructor(target: Fragment, success: Boolean, data: String, kType: Int) {
        this.action = kType
        this.status = success
        this.data = data
        this.target = target
    }

    override fun run() {
        // action picks the target type: 0 VerifyPinFragment, 1 PasswordListAdapter, 2
        // PasswordGeneratorFragment, 3 PasswordListFragment, 4 SignInFragment, 5
        // AccountSetupFragment, otherwise ChangePinFragment.
        when (action) {
            0 -> {
                val fragment = target as VerifyPinFragment
                // Dismissed before the status check, so the dialog closes on both outcomes.
                fragment.loadingDialog.dismiss()

                if (!status) {
                    fragment.apiClient.showToast(data)
                } else {
                    val json = JSONObject(data)
                    val verified = json.getBoolean("verified")
                    val message = json.getString("message")
                    val userData = json.getJSONObject("data")
                    // The PIN is reset once the JSON has parsed, verified or not, so the next
                    // attempt starts empty.
                    fragment.resetPin()
                    if (verified) {
                        fragment.parentFragmentManager.beginTransaction().apply {
                            setReorderingAllowed(true)
                            // Opens the list with the response's "data" object. No back-stack
                            // entry is added.
                            replace(R.id.fragment_container_view, PasswordListFragment(userData))
                            commit()
                        }
                    } else {
                        fragment.apiClient.showToast(message)
                    }
                }
            }
            1 -> {
                val adapter = target as PasswordListAdapter
                // A success needs no action, so only failures are reported.
                if (!status) { adapter.apiClient.showToast(data) }
            }
            2 -> {
                val fragment = target as PasswordGeneratorFragment
                fragment.loadingDialog.dismiss()

                if (!status) {
                    fragment.getApiClient().showToast(data)
                } else {
                    fragment.resetForm()
                    fragment.getApiClient().showToast(JSONObject(data).getString("message"))
                }
            }
            3 -> {
                val fragment = target as PasswordListFragment
                if (!status) {
                    fragment.apiClient.showToast(data)
                } else {
                    // Both lists are emptied first so a reload does not append to the old items.
                    // initialData then takes the new array.
                    fragment.listItems.clear()
                    fragment.allItems.clear()

                    val rawArray = JSONObject(data).getJSONArray("data")
                    fragment.initialData = rawArray
                    fragment.loadItems(data = rawArray)
                    // Runs after loadItems so the adapter redraws with the new content.
                    fragment.listViewAdapter.notifyDataSetChanged()
                }
            }
            4 -> {
                val fragment = target as SignInFragment
                fragment.loadingDialog.dismiss()
                if (!status) {
                    fragment.apiClient.showToast(data)
                } else {
                    // The same "setup" value is stored as setup_complete and chooses the screen:
                    // true opens VerifyPinFragment, false opens AccountSetupFragment.
                    val requiresSetup = JSONObject(data).getBoolean("setup")

                    MainActivity.prefs.edit().apply {
                        putBoolean("setup_complete", requiresSetup)
                        apply()
                    }

                    if (requiresSetup) {
                        fragment.replaceFragment(VerifyPinFragment())
                    } else {
                        fragment.replaceFragment(AccountSetupFragment())
                    }
                }
            }
            5 -> {
                val fragment = target as AccountSetupFragment
                fragment.loadingDialog.dismiss()

                if (!status) {
                    fragment.apiClient.showToast(data)
                } else {
                    val setupComplete = JSONObject(data).getBoolean("setup")
                    MainActivity.prefs.edit().apply {
                        putBoolean("setup_complete", setupComplete)
                        apply()
                    }
                    // False leaves the user on the setup screen, with the dialog already
                    // dismissed.
                    if (setupComplete) {
                        fragment.navigateTo(VerifyPinFragment())
                    }
                }
            }
            else -> {
                // Reached by action 6 from ChangePinFragment.afterPostRequest and by any other
                // value not listed above.
                val fragment = target as ChangePinFragment
                fragment.loadingDialog.dismiss()
                if (!status) {
                    fragment.apiClient.showToast(data)
                } else {
                    val json = JSONObject(data)
                    val verified = json.getBoolean("verified")
                    val message = json.getString("message")
                    // The message is shown on both outcomes. When verified is true,
                    // replaceFragment also clears the back stack.
                    fragment.apiClient.showToast(message)

                    if (verified) {
                        fragment.replaceFragment(VerifyPinFragment())
                    }
                }
            }
        }
    }
}
