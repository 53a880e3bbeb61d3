/*
 * Sends JSON by HTTP POST and gives two UI helpers tied to the given context: a loading dialog and
 * a short toast. postJson returns at once. The caller's callback, typed as a flag and a string, is
 * wrapped in TaggedWrapper, and OkHttp's enqueue reports the call's outcome to that wrapper later.
 */
package app.passwords

import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.wrapper.TaggedWrapper
import dev.pages.pmweb.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

class ApiClient(

    val appContext: Context,

    @Suppress("UNUSED_PARAMETER")
    fragment: Fragment? = null

) {

    fun postJson(
        path: String,
        jsonData: String,
        callback: (Boolean, String) -> Unit
    ) {
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = jsonData.toRequestBody(mediaType)

        // The system property pmweb.api.url points the client at another server (ending in "/").
        val baseUrl = System.getProperty("pmweb.api.url") ?: "https://api.example/"
        // This is plain concatenation, so paths carry no leading slash, as with "pm/reloadlist"
        // added after a base ending in "/".
        val url = baseUrl + path

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // Client timeouts
        val clientBuilder = OkHttpClient.Builder()
        // All three timeouts come from the same value, so connect, read and write limits stay
        // equal; change them together.
        val timeoutSeconds = 30L
        clientBuilder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
        clientBuilder.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
        clientBuilder.writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
        // A new client is built on each call, so connection pools are not shared between requests.
        val client = clientBuilder.build()

        client.newCall(request).enqueue(TaggedWrapper(callback))
    }

    fun createLoadingDialog(): AlertDialog {
        val builder = AlertDialog.Builder(appContext)
        val inflater = LayoutInflater.from(appContext)
        val dialogView = inflater.inflate(R.layout.layout_loading, null)
        builder.setView(dialogView)
        // Back presses and outside taps cannot close it, so whoever shows it must also dismiss it.
        builder.setCancelable(false)
        return builder.create()
    }

    fun showToast(message: String) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show()
    }

}
