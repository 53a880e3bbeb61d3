package textinput

import android.widget.EditText

// Helper attached to one EditText.
class EditTextHelper(@JvmField val text: EditText)
