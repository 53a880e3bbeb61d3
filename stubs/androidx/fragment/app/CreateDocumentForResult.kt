// Stand-in for an AndroidX contract: the suggested file name starts a create-document request, and
// the whole ActivityResult comes back.
package androidx.fragment.app

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

class CreateDocumentForResult(@Suppress("UNUSED_PARAMETER") kind: Int) : ActivityResultContract<String, ActivityResult>() {
    override fun createIntent(context: Context, input: String) =
        Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            .putExtra(Intent.EXTRA_TITLE, input)

    override fun parseResult(resultCode: Int, intent: Intent?) = ActivityResult(resultCode, intent)
}
