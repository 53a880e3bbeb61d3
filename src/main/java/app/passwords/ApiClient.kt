package app.passwords

import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.v_2
import dev.pages.pmweb.R
import listeners.ResponseListener
import network.RequestCallback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal._UtilJvmKt

/**
 * Holds a context for network posts, dialogs and toasts; the fragment argument is accepted but
 * ignored.
 */
class ApiClient(

    val appContext: Context,

    @Suppress("UNUSED_PARAMETER")
    fragment: v_2?

) {

    fun postJson(
        path: String,
        jsonData: String,
        callback: ResponseListener
    ) {
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = jsonData.toRequestBody(mediaType)

        val baseUrl = "https://api.example/"
        // Path is appended unmodified, so it must not start with a slash or the URL gets a double
        // slash.
        val url = baseUrl + path

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // Client timeouts
        val clientBuilder = OkHttpClient.Builder()
        // All three timeouts come from the same helper, so connect, read and write limits stay
        // equal; change them together.
        clientBuilder.s = _UtilJvmKt.b()
        clientBuilder.t = _UtilJvmKt.b()
        clientBuilder.u = _UtilJvmKt.b()
        val client = clientBuilder.build()

        // The call runs asynchronously, so the listener is invoked off the calling thread and may
        // fire after the caller has gone.
        client.newCall(request).enqueue(RequestCallback(callback))
    }

    fun createLoadingDialog(): AlertDialog {
        val builder = AlertDialog.Builder(appContext)
        val inflater = LayoutInflater.from(appContext)
        val dialogView = inflater.inflate(R.layout.layout_loading, null)
        builder.setView(dialogView)
        // Not cancelable, so the caller must dismiss it explicitly or the screen stays blocked.
        builder.setCancelable(false)
        return builder.create()
    }

    fun showToast(message: String) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show()
    }

}
