// Stand-in for AndroidX Activity Result: a result code and its data, the callback that takes a
// result, and the launcher that starts a request.
package androidx.activity.result

import android.content.Intent

class ActivityResult(@JvmField val resultCode: Int, @JvmField val data: Intent?)

fun interface ActivityResultCallback<O> {
    fun onActivityResult(result: O)
}

abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I)
}
