/*
 * Handles the clicks of the password form's buttons, and the action code it was built with picks
 * the behaviour. Reset hands off to the fragment. Generate turns the four checkbox states into a
 * key string and passes the matching union of the fragment's shared character lists to
 * fillPassword. Save checks the three fields, encrypts username and password with
 * MainActivity.keyHolder, shows the loading dialog and posts JSON to the fragment's requestPath,
 * with afterPostRequest as the callback. Any other code copies the password field to the
 * clipboard.
 */
package app.passwords

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import dev.pages.pmweb.MainActivity
import org.json.JSONObject

/**
 * The fragment creates one instance per button: 0 for reset, 1 for generate, 2 for save and 3 for
 * copy, and 3 lands in the else branch.
 */
class ButtonClickListener(private val fragment: PasswordGeneratorFragment, private val action:Int) : View.OnClickListener{
    override fun onClick(view: View) {
        when(action){
            0->{
                fragment.resetForm()
            }
            1->{
                val digits= PasswordGeneratorFragment.digits
                val symbols = PasswordGeneratorFragment.symbols
                val uppercaseLetters = PasswordGeneratorFragment.uppercaseLetters
                val lowercaseLetters = PasswordGeneratorFragment.lowercaseLetters
                // One digit per checkbox: uppercase, lowercase, numbers, symbols
                var checkedCharsCode = "";
                // Builds the key in checkBoxList order, so with only uppercase and numbers checked
                // it reads "1010".
                for (checkBox in fragment.checkBoxList){
                    checkedCharsCode+=if(checkBox.isChecked) "1" else "0";
                }

                // Each of the 15 non-zero keys joins the chosen lists, so "1010" gives uppercase
                // letters followed by digits. "0000", with no box checked, falls through to the
                // toast.
                when (checkedCharsCode){
                    "0001" -> {
                    fragment.fillPassword( symbols)
                    }
                    "0010" -> {
                        fragment.fillPassword (digits)
                    }
                    "0011" -> {
                        fragment.fillPassword( digits + symbols)
                    }
                    "0100" -> {
                        fragment.fillPassword( lowercaseLetters)
                    }
                    "0101"  -> {

                        fragment.fillPassword( lowercaseLetters + symbols)
                    }
                    "0110" -> {
                        fragment.fillPassword( lowercaseLetters + digits)
                    }
                    "0111" -> {
                        fragment.fillPassword( lowercaseLetters + digits + symbols)
                    }
                    "1000" -> {
                        fragment.fillPassword( uppercaseLetters)
                    }
                    "1001" -> {
                        fragment.fillPassword(uppercaseLetters + symbols)
                    }
                    "1010" -> {
                        fragment.fillPassword( uppercaseLetters + digits)
                    }
                    "1011" -> {
                        fragment.fillPassword( uppercaseLetters + digits + symbols)
                    }
                    "1100" -> {
                        fragment.fillPassword(uppercaseLetters + lowercaseLetters)
                    }
                    "1101" -> {
                        fragment.fillPassword(uppercaseLetters + lowercaseLetters + symbols)
                    }
                    "1110" -> {
                        fragment.fillPassword(uppercaseLetters + lowercaseLetters + digits)
                    }

                    "1111" -> {
                        fragment.fillPassword(uppercaseLetters + lowercaseLetters + digits + symbols)
                    }
                    else -> fragment.getApiClient().showToast("Check at least one option to generate password!")
                }
            }
            2->{
                val appWebsiteName = fragment.appWebsiteName.text
                val emailUsernamePhone = fragment.emailUsernamePhone.text
                val passwordField = fragment.passwordField.text
                // If any of the three fields is empty or only whitespace, the save stops with a
                // toast.
                if (appWebsiteName!!.isBlank() || emailUsernamePhone!!.isBlank() || passwordField!!.isBlank()) fragment.getApiClient().showToast("Fill the required fields!") else {
                    val data = JSONObject()
                    // An absent uid in the preferences is sent as an empty string.
                    data.put("uid", MainActivity.prefs.getString("uid", ""))
                    data.put("apin", fragment.apin)
                    // A new entry gets a null id, which is the case when generatePasswordEnabled
                    // is true, as after resetForm. Otherwise this sends the id of the entry being
                    // edited.
                    data.put("id", if(fragment.generatePasswordEnabled) null else fragment.entry?.id)
                    // The app name is sent as typed, and only username and password are encrypted
                    // below.
                    data.put("appname", appWebsiteName.toString())
                    try {
                        data.put("username", MainActivity.keyHolder.encrypt(emailUsernamePhone.toString()))
                        data.put("password", MainActivity.keyHolder.encrypt(passwordField.toString()))
                    } catch (e: Exception) {
                        // Nothing is sent unless both fields were encrypted.
                        fragment.getApiClient().showToast("Encryption failed! Check your encryption key.")
                        return
                    }
                    // The dialog is shown only after both fields have been encrypted, just before
                    // the request starts.
                    fragment.loadingDialog.show()
                    // The response comes back through the fragment's afterPostRequest callback.
                    fragment.getApiClient().postJson(fragment.requestPath,data.toString(), fragment::afterPostRequest)

                }


            }
                else->{
                    val ctx=fragment.requireContext()
                    val parentActivity = fragment.requireActivity()
                    val pass = fragment.passwordField.text
                    // A blank password field copies nothing and shows no toast.
                    if (pass.isNotBlank()) {
                        val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // The clip carries the field's current text under the label
                        // "PasswordManager".
                        val clip = ClipData.newPlainText("PasswordManager", pass)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(parentActivity, "Password Copied to clipboard", Toast.LENGTH_SHORT).show()
                    }
                }



        }
    }



}
