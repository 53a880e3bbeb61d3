/*
 * Runs the screen for changing the four-digit APIN and for choosing or saving the encryption key.
 * onCreateView shows the stored profile from MainActivity.prefs, wires a visibility toggle to each
 * of three PIN fields, and hands the buttons to PinActionClickListener (actions 0, 1, 2) and
 * PinSubmitClickListener. The submit path posts to apiPath, and afterPostRequest passes the result
 * to ResponseHandler on the UI thread. The launcher stores a picked key file's text and moves on
 * to VerifyPinFragment. loadingDialog and apiClient are shared with those listeners, so
 * onCreateView must run before any click or response arrives.
 */
package app.passwords

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import dev.pages.pmweb.MainActivity
import dev.pages.pmweb.R

class ChangePinFragment : Fragment {

    /**
     * Assigned in onCreateView. Listeners show it before posting, and ResponseHandler's last
     * branch dismisses it, so touching it before the view exists throws.
     */
    lateinit var loadingDialog: Dialog
    /**
     * Lazy because requireContext() throws until the fragment is attached. The first use is in
     * onCreateView.
     */
    val apiClient: ApiClient by lazy { ApiClient(requireContext()) }

    /**
     * Fixed at construction. It only decides whether the save-key button is visible.
     */
    private val isChangeMode: Boolean

    /**
     * Endpoint that PinSubmitClickListener posts the old, new and confirm PINs to.
     */
    val apiPath = "pm/changeapin"

    private lateinit var accountProfileImage: ImageView

    /**
     * Holds the current, new and confirm fields, in that order. It is filled in onCreateView.
     */
    val pinFields = ArrayList<EditText>()

    // Constructor
    constructor(modeArg: Boolean) { this.isChangeMode = modeArg }

    // The no-argument one that Android recreates a fragment with, in the mode the app opens it in
    constructor() : this(false)

    // Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Created before inflation so it exists before any button can be pressed.
        loadingDialog = apiClient.createLoadingDialog()

        val view = inflater.inflate(R.layout.fragment_change_pin, container, false).apply {
            accountProfileImage = findViewById(R.id.accountProfileImage)
            // Uses an empty string when no photo is stored. The image is cropped to a circle and
            // sized to 110 by 110.
            Glide.with(this@ChangePinFragment).load(MainActivity.prefs.getString("photoUrl",""))
                .transform(CircleCrop()).apply(RequestOptions().override(110, 110)).into(accountProfileImage)
            findViewById<TextView>(R.id.accountDisplayName).text = MainActivity.prefs.getString("displayName","")
            findViewById<TextView>(R.id.accountEmail).text = MainActivity.prefs.getString("email","")
            // Action 0 shows the loading dialog and starts AuthCoroutine id 2.
            findViewById<Button>(R.id.buttonSetup).setOnClickListener(PinActionClickListener(this@ChangePinFragment, 0))
            // Each toggle is bound to its field while the list is built. As a result, list index
            // 0, 1 and 2 are the current, new and confirm fields.
            listOf(
                findViewById<EditText>(R.id.currentpin).also { pin ->
                    findViewById<ToggleButton>(R.id.viewCurrentPin).setOnCheckedChangeListener(PasswordVisibilityListener(pin, 2))
                },
                findViewById<EditText>(R.id.enteredpin).also { pin ->
                    findViewById<ToggleButton>(R.id.viewEnterPin).setOnCheckedChangeListener(PasswordVisibilityListener(pin, 3))
                },
                findViewById<EditText>(R.id.confirmpin).also { pin ->
                    findViewById<ToggleButton>(R.id.viewConfirmPin).setOnCheckedChangeListener(PasswordVisibilityListener(pin, 4))
                }
            ).apply {
                pinFields.addAll(this)
                // The same three fields go to the submit listener. It checks them for blanks, a
                // length of four, and a match between new and confirm.
                findViewById<Button>(R.id.buttonConfirm).setOnClickListener(
                    PinSubmitClickListener(this@ChangePinFragment, this[0], this[1], this[2])
                )
            }
            // Action 1 opens this fragment's launcher so the user can pick a key file.
            findViewById<Button>(R.id.change_pin_generate_key).setOnClickListener(PinActionClickListener(this@ChangePinFragment, 1))
            findViewById<Button>(R.id.change_pin_save_key).apply {
                // Shown only in change mode. A fragment recreated through the no-argument
                // constructor gets false, so the button stays hidden.
                visibility = if(isChangeMode) View.VISIBLE else View.GONE
                setOnClickListener(PinActionClickListener(this@ChangePinFragment, 2))
            }
        }

        return view
    }

    // Key selection
    val launcher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        // Read the key from the chosen file and save it into preferences
        uri?.let {
            MainActivity.prefs.edit().apply {
                // Stores the whole file as one string, and use closes the stream. If
                // openInputStream returns null, null is what gets stored.
                putString("pin_manager_key", requireContext().contentResolver.openInputStream(it)?.use { input -> input.bufferedReader().readText() })
                apply()
            }
            apiClient.showToast("Your encryption key is saved successfully.")
            // Verification is reached only after a file was actually chosen.
            replaceFragment(VerifyPinFragment())
        } ?: run {
            apiClient.showToast("No file received. Please choose a valid file or create a new one.")
        }
    }

    // Helpers
    fun afterPostRequest(success: Boolean, response: String) {
        // ResponseHandler touches views and the dialog, so it is posted to the UI thread. Action 6
        // lands in its final else branch, which handles ChangePinFragment.
        requireActivity().runOnUiThread(ResponseHandler(this, success, response, 6))
    }

    fun replaceFragment(fragment: Fragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so Back cannot return to the
        // PIN screens.
        requireActivity().supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // No addToBackStack, so the new fragment becomes the bottom of the stack.
        parentFragmentManager.beginTransaction().setReorderingAllowed(true).replace(R.id.fragment_container_view, fragment)
            .apply {
                commit()
            }
    }

}
