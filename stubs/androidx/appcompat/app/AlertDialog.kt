// Stand-in for AndroidX AlertDialog: a framework AlertDialog built by a Builder.
package androidx.appcompat.app

import android.content.Context
import android.content.DialogInterface
import android.view.View

/**
 * This stub extends the framework AlertDialog, unlike AppCompat, whose AlertDialog extends
 * AppCompatDialog.
 */
open class AlertDialog(context: Context) : android.app.AlertDialog(context) {
    class Builder(private val context: Context) {
        private val steps = ArrayList<(AlertDialog) -> Unit>()

        fun setView(view: View) = apply { steps.add { it.setView(view) } }

        fun setCancelable(cancelable: Boolean) = apply { steps.add { it.setCancelable(cancelable) } }

        fun setTitle(title: CharSequence) = apply { steps.add { it.setTitle(title) } }

        fun setMessage(message: CharSequence) = apply { steps.add { it.setMessage(message) } }

        fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener?) =
            apply { steps.add { it.setButton(BUTTON_POSITIVE, text, listener) } }

        fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener?) =
            apply { steps.add { it.setButton(BUTTON_NEGATIVE, text, listener) } }

        fun create() = AlertDialog(context).also { dialog -> steps.forEach { it(dialog) } }
    }
}
