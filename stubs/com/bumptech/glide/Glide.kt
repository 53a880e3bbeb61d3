// Stand-in for Glide: loads a picture from a URL off the main thread, applies the transformation
// at the requested size and sets it on the ImageView; a URL that can't be read leaves the view as
// it was.
package com.bumptech.glide

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import java.net.URL

class Glide {
    companion object {
        /**
         * Ignores the fragment; Glide ties the load to its lifecycle, cancelling it on destroy.
         */
        @JvmStatic
        fun with(fragment: Fragment) = RequestManager()
    }
}

class RequestManager {
    fun load(url: String?) = RequestBuilder(url)
}

class RequestBuilder(private val url: String?) {
    private var transformation: CircleCrop? = null
    private var options = RequestOptions()

    fun transform(transformation: CircleCrop) = apply { this.transformation = transformation }

    fun apply(options: RequestOptions) = apply { this.options = options }

    fun into(view: ImageView) {
        Thread {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            } ?: return@Thread
            var result = Bitmap.createScaledBitmap(bitmap, options.width, options.height, true)
            transformation?.let { result = it.transform(result) }
            view.post { view.setImageBitmap(result) }
        }.start()
    }
}
