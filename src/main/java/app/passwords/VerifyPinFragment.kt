package app.passwords

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.GridLayout
import androidx.fragment.app.Fragment
import dev.pages.pmweb.R

/**
 * Screen that collects a four-digit pin from the keypad buttons and posts it with the stored uid
 * for checking; a success opens the password list with the pin passed along.
 */
class VerifyPinFragment : Fragment() {
    val apiClient: ApiClient by lazy { ApiClient(requireContext()) }
    lateinit var loadingDialog: Dialog
    val pinFields = mutableListOf<TextView>()
    var enteredPin = ""
    var pinIndex = 0
    /**
     * Counts rejected pins. A successful check sets it back to zero.
     */
    var attempts = 0
    val apiPath = "pm/verifyapin"
    /**
     * Clears the entered digits and shows "-" in every slot. This also sets attempts to zero.
     */
    fun resetPin() {
        enteredPin = ""
        pinIndex = 0
        pinFields.forEach {
            it.text = "-"
        }
        attempts = 0
    }
    fun afterPostRequest(success: Boolean, response: String) {
        requireActivity().runOnUiThread(ResponseHandler(this, success, response, 0))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingDialog = apiClient.createLoadingDialog()

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        requireActivity().addMenuProvider(MenuListener(0, this), viewLifecycleOwner)
        val view = inflater.inflate(R.layout.verify_pin_layout, container, false)
        // Clear the old views first, because onCreateView runs again whenever the view is
        // recreated. Without this, pinFields would keep views from the earlier layout.
        pinFields.clear()
        pinFields.addAll(
            listOf(
                view.findViewById(R.id.digit1),
                view.findViewById(R.id.digit2),
                view.findViewById(R.id.digit3),
                view.findViewById(R.id.digit4)
            )
        )
        val gridLayout = view.findViewById<GridLayout>(R.id.gridLayout)
            for (i in 0 until gridLayout.childCount) {
                // Any child of the grid that is not a Button is skipped. The label of each button
                // is what KeypadClickListener does with it: a digit, CLS or OK.
                val button = gridLayout.getChildAt(i) as? Button ?: continue
                button.setOnClickListener(KeypadClickListener(this, button, 0))
            }


        return view

    }

}
