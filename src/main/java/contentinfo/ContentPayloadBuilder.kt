package contentinfo

import android.net.Uri
import android.os.Bundle

// Builds a ContentPayload part by part.
interface ContentPayloadBuilder {
    /**
     * The Uri and extras may be null; build uses whatever was set before it.
     */
    fun build(): ContentPayload

    fun setLinkUri(uri: Uri?)

    fun setFlags(flags: Int)

    fun setExtras(extras: Bundle?)
}
