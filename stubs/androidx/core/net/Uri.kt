// Stand-in for AndroidX Core's File.toUri: a file: Uri for the file.
package androidx.core.net

import android.net.Uri
import java.io.File

fun File.toUri(): Uri = Uri.fromFile(this)
