// Stand-in for the helpers that build a platform ContentInfo (API 31): d starts a builder for a
// clip from the given source (ContentInfo.SOURCE_*), g, h and i set its flags, link Uri and extras.
package com.google.android.gms.common.internal

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

object P_2 {
    @JvmStatic
    fun d(clip: ClipData, source: Int): ContentInfo.Builder = ContentInfo.Builder(clip, source)

    @JvmStatic
    fun g(builder: ContentInfo.Builder, flags: Int) {
        builder.setFlags(flags)
    }

    @JvmStatic
    fun h(builder: ContentInfo.Builder, uri: Uri?) {
        builder.setLinkUri(uri)
    }

    @JvmStatic
    fun i(builder: ContentInfo.Builder, extras: Bundle?) {
        builder.setExtras(extras)
    }
}
