/*
 * Builds the account-setup screen, where the user types a four-digit APIN and its confirmation,
 * each with its own show/hide toggle, and submits both through ActionClickListener mode 1. The two
 * fields are kept in apinList in entry-then-confirmation order, which the listener reads by index.
 * The server's reply comes back through afterPostRequest, which hands it to a ResponseHandler on
 * the UI thread. navigateTo swaps this screen out of the shared container.
 */
package app.passwords

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import dev.pages.pmweb.R

class AccountSetupFragment : Fragment() {
    /**
     * Built on first use, which is in onCreate, once the fragment is attached and requireContext
     * can succeed.
     */
    val apiClient: ApiClient by lazy {
        ApiClient(requireContext())
    }
    lateinit var loadingDialog: Dialog

    lateinit var apinList: List<EditText>

    val endpoint: String = "pm/accountsetup"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made here, ahead of any click, because ActionClickListener shows it before posting.
        loadingDialog = apiClient.createLoadingDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_accountsetup, container, false)

        requireActivity().addMenuProvider(MenuListener(2, this), viewLifecycleOwner, Lifecycle.State.RESUMED)

        val apinField = view.findViewById<EditText>(R.id.cntCrPassword1)
        view.findViewById<ToggleButton>(R.id.pwd_show_btn1).setOnCheckedChangeListener(PasswordVisibilityListener(apinField, 0))

        val confirmField = view.findViewById<EditText>(R.id.cntCrPassword2)
        view.findViewById<ToggleButton>(R.id.pwd_show_btn2).setOnCheckedChangeListener(PasswordVisibilityListener(confirmField, 1))

        apinList = listOf(
            apinField,
            confirmField
        )

        view.findViewById<Button>(R.id.apin_submit_btn).setOnClickListener(ActionClickListener(1, this))

        val state = view.findViewById<TextView>(R.id.txtCntStateValue)
        view.findViewById<Button>(R.id.load_storage_btn).setOnClickListener(KeypadClickListener(state, this, 1))
        return view
    }

    fun afterPostRequest(success: Boolean, response: String) {
        requireActivity().runOnUiThread(ResponseHandler(this, success, response, 5))
    }

    fun navigateTo(f: Fragment) {
        // No back-stack entry is added, so Back does not return to this screen.
        parentFragmentManager.beginTransaction().setReorderingAllowed(true)
            .replace(R.id.fragment_container_view, f).commit()
    }
}
