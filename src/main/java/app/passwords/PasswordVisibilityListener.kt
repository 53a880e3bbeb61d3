/*
 * Masks or unmasks a password field when its toggle changes: checked clears the transformation so
 * the text shows, and unchecked masks it again. Modes 0 to 4 take owner as the EditText itself;
 * any other mode takes it as a PasswordGeneratorFragment and uses its passwordField.
 */
package app.passwords

import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton
import android.widget.EditText

class PasswordVisibilityListener(val owner: Any, val mode: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) = when (mode) {
        0, 1, 2, 3, 4 -> {
            val field = owner as EditText
            field.transformationMethod = if (isChecked) null else PasswordTransformationMethod()
            // Keeps the caret after the last character, so typing continues at the end.
            field.setSelection(field.text.length)
        }
        else -> {
            val fragment = owner as PasswordGeneratorFragment
            val passwordField = fragment.passwordField
            passwordField.transformationMethod = if (isChecked) null else PasswordTransformationMethod()
            passwordField.setSelection(passwordField.text.length)
        }
    }
}
