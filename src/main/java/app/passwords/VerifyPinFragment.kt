package app.passwords

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import dev.pages.pmweb.MainActivity
import dev.pages.pmweb.R
import org.json.JSONObject

/**
 * Screen that collects a four-digit pin from the keypad buttons and posts it with the stored uid
 * for checking; a success opens the password list with the pin passed along.
 */
class VerifyPinFragment : Fragment() {
    private val requests: ApiClient by lazy { ApiClient(this) }
    private lateinit var loadingDialog: Dialog
    private val digitViews = mutableListOf<TextView>()
    private var pin = ""
    /**
     * Counts rejected pins. A successful check sets it back to zero.
     */
    var attempts = 0
    private val url = "pm/verifyapin"
    /**
     * Clears the entered digits and shows "-" in every slot. This also sets attempts to zero.
     */
    private fun resetPin() {
        pin = ""
        digitViews.forEach {
            it.text = "-"
        }
        attempts = 0
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingDialog = requests.createLoadingDialog()

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        requireActivity().addMenuProvider(FragmentMenuProvider(0, this), viewLifecycleOwner)
        val view = inflater.inflate(R.layout.verify_pin_layout, container, false)
        // Clear the old views first, because onCreateView runs again whenever the view is
        // recreated. Without this, digitViews would keep views from the earlier layout.
        digitViews.clear()
        digitViews.addAll(
            listOf(
                view.findViewById(R.id.digit1),
                view.findViewById(R.id.digit2),
                view.findViewById(R.id.digit3),
                view.findViewById(R.id.digit4)
            )
        )
        val gridLayout = view.findViewById<GridLayout>(R.id.gridLayout)
            for (i in 0 until gridLayout.childCount) {
                // Any child of the grid that is not a Button is skipped. The text of each button
                // is the digit it adds to the pin.
                val button = gridLayout.getChildAt(i) as? Button ?: continue
                button.setOnClickListener {
                    // Taps are ignored once four digits are in, so a late tap cannot add a fifth
                    // digit while the request is pending.
                    if (pin.length < 4) {
                        pin += button.text.toString()
                        // The new digit goes into the slot matching its position. For example, the
                        // third digit makes length 3 and fills digitViews[2].
                        digitViews[pin.length - 1].text = button.text
                        if (pin.length == 4) {
                            val data = JSONObject()
                            // If no uid is stored, an empty string is sent.
                            data.put("uid", MainActivity.prefs.getString("uid", ""))
                            data.put("apin", pin)
                            loadingDialog.show()
                            requests.postJson(url, data.toString()) { success, response ->
                                loadingDialog.hide()
                                // When success is false, the dialog is hidden and nothing else
                                // happens, so the four digits stay entered.
                                if(success){
                                    // This inner success is the server's verdict, read from the
                                    // JSON body. It hides the transport flag from the callback.
                                    val success = JSONObject(response).getBoolean("success")
                                    if (success) {
                                        attempts = 0
                                        val args = Bundle()
                                        // The verified pin is passed to the list screen as the
                                        // "apin" argument.
                                        args.putString("apin", pin)
                                            (requireActivity() as? AppCompatActivity)?.goToFragment(
                                                PasswordListFragment(), args, "pass-list", false
                                            )
                                    } else {
                                        attempts++
                                        if (attempts <= 2) {
                                            // With attempts at 1 the toast says 2 left, and with
                                            // attempts at 2 it says 1 left.
                                            requests.showToast("Invalid pin!  ${3 - attempts} attempts left")
                                            resetPin()
                                        } else {
                                            requests.showToast("You have 2 wrong attempts go back to menu and try later!")
                                            resetPin()
                                            // This branch runs on the third rejection.
                                            gridLayout.isEnabled = false
                                        }
                                    }
                                }
                            }

                        }

                    }
                }
            }


        return view

    }

}
