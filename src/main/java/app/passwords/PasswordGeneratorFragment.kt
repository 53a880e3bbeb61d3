/*
 * Hosts the add/edit password form. It builds the view, wires each button to a ButtonClickListener
 * with its action code, and fills the form from a decrypted entry when one is given. The
 * checkboxes and characterSets share one order (uppercase, lowercase, numbers, symbols), and both
 * the generate key in ButtonClickListener and the checkbox restore here rely on it. fillPassword
 * draws characters from a chosen set with the shared SecureRandom, and afterPostRequest hands a
 * save response to ResponseHandler.
 */
package app.passwords

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import dev.pages.pmweb.MainActivity
import dev.pages.pmweb.R
import java.security.SecureRandom

/**
 * generatePasswordEnabled decides whether a save creates a new entry and whether the app name can
 * be edited. When entry is not null, it supplies the values shown.
 */
class PasswordGeneratorFragment(private val title:String?, val apin: String, val entry: ListItem?, var generatePasswordEnabled: Boolean) : Fragment() {

    lateinit var appWebsiteName: EditText
    lateinit var emailUsernamePhone: EditText
    lateinit var passwordField: EditText
    private lateinit var uppercaseCheck: CheckBox
    private lateinit var numbersCheck: CheckBox
    private lateinit var lowercaseCheck: CheckBox
    lateinit var charactersLengthCount: TextView
    private lateinit var characterLength: SeekBar
    lateinit var loadingDialog: Dialog
    private lateinit var addEditTitle:TextView
    /**
     * Indexed in step with checkBoxList, so characterSets[i] is the set belonging to the i-th box.
     */
    private val characterSets: List<List<String>> = listOf( uppercaseLetters, lowercaseLetters, digits, symbols)

val passwordFieldList = mutableListOf<EditText>()
val checkBoxList = mutableListOf<CheckBox>()

/**
 * Turns the form back to add mode, so a later save sends a null id and the app name can be edited
 * again. It also empties the fields collected in passwordFieldList.
 */
fun resetForm(){
    generatePasswordEnabled=true
    appWebsiteName.isEnabled=true
    addEditTitle.text = requireContext().resources.getString(R.string.add_new_password)
    for (obj in passwordFieldList) {
        obj.setText("")
    }
}
    val requestPath = "pm/updatepassw"
 /**
  * Lazy so that requireContext is not called until first use, which comes after the fragment is
  * attached.
  */
 private val lazyApiClient: Lazy<ApiClient> = lazy { ApiClient(requireContext()) }

     fun getApiClient() = lazyApiClient.value



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Created first so that ButtonClickListener can show it when saving.
        loadingDialog = getApiClient().createLoadingDialog()
        val view = inflater.inflate(R.layout.data_layout, container, false)
        addEditTitle = view.findViewById(R.id.passwordTitle)
        addEditTitle.text = title;

        val resetBtn = view.findViewById<Button>(R.id.resetBtn)
        appWebsiteName = view.findViewById(R.id.appWebsiteNameField)
        // When generatePasswordEnabled is false, an edited entry keeps its app name fixed.
        appWebsiteName.isEnabled=generatePasswordEnabled
        emailUsernamePhone = view.findViewById(R.id.emailUsernameField)
        passwordField = view.findViewById(R.id.passwordField)
        passwordFieldList.addAll(listOf(appWebsiteName, emailUsernamePhone, passwordField))
        resetBtn.setOnClickListener(ButtonClickListener(this, 0))
        val toggleButton = view.findViewById<ToggleButton>(R.id.toggleButton)
        toggleButton.setOnCheckedChangeListener(PasswordVisibilityListener(this, 5))
        val generateBtn = view.findViewById<Button>(R.id.generateBtn)
        generateBtn.setOnClickListener(ButtonClickListener(this, 1))
        val saveBtn = view.findViewById<Button>(R.id.saveBtn)
        saveBtn.setOnClickListener( ButtonClickListener(this, 2))
        val copyBtn = view.findViewById<Button>(R.id.copyBtn)
        copyBtn.setOnClickListener(ButtonClickListener(this, 3))
        uppercaseCheck = view.findViewById(R.id.uppercaseCheck)
        numbersCheck = view.findViewById(R.id.numbersCheck)
        lowercaseCheck = view.findViewById(R.id.lowercaseCheck)
        val symbolsCheck = view.findViewById<CheckBox>(R.id.symbolsCheck)
        // Only this view's boxes, so each pairs with its set by index.
        checkBoxList.clear()
        checkBoxList.addAll(listOf(uppercaseCheck, lowercaseCheck, numbersCheck, symbolsCheck))
        charactersLengthCount = view.findViewById(R.id.characterLengthCount)
        characterLength = view.findViewById(R.id.characterLength)
        characterLength.setOnSeekBarChangeListener(CharacterCountListener(this))
        if(entry!=null){
            appWebsiteName.setText(entry.title)
            emailUsernamePhone.setText(MainActivity.keyHolder.decrypt(entry.description))
            val decryptedPass=MainActivity.keyHolder.decrypt(entry.password)
            passwordField.setText(decryptedPass)
            // Progress is the length minus one, so the seek bar and its label match the stored
            // password's length.
            characterLength.progress = decryptedPass.length-1
            // Check each box whose character set occurs in the stored password
            for ((i, checkBox) in checkBoxList.withIndex()){
                val charSet= characterSets[i]
                // For example, a stored "Ab3" checks uppercase, lowercase and numbers and leaves
                // symbols unchecked.
                val containsChar = decryptedPass.any {
                    char-> charSet.contains(char.toString())
                }
                checkBox.isChecked= containsChar
            }
        }
        return view
    }

    fun fillPassword(charset: List<String>) {
        val chars = ArrayList(charset)
        passwordField.setText("")
        // The seek bar progress counts from zero, so the loop below runs progress + 1 times:
        // progress 11 gives 12 characters.
        val lastIndex = characterLength.progress

        for (index in 0 until lastIndex + 1){
            // Each character is picked on its own, uniformly from the list's entries.
            passwordField.append(chars[secureRandom.nextInt(chars.size)])
        }
    }

    /**
     * Called from the network callback. The result is moved to the UI thread and handed to
     * ResponseHandler with code 2.
     */
    fun afterPostRequest(success: Boolean, response: String) {
        requireActivity().runOnUiThread(ResponseHandler(this, success, response, 2))
    }



    companion object{
        /**
         * One generator is shared by every instance of the fragment.
         */
        private val secureRandom = SecureRandom()
        val digits = listOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9","0", "1", "2", "3", "4", "5", "6", "7", "8", "9")
        val uppercaseLetters = listOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
        val lowercaseLetters = listOf("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z")
        val symbols = listOf("!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "-", "=", "+", "[", "{", "}", "]", ";", "|", "<", ">", "?")
    }


}
