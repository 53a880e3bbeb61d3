// Stand-in for Glide's local Uri fetcher: reads uri through resolver; kind says how.
package com.bumptech.glide.load.data

import android.content.ContentResolver
import android.net.Uri

/**
 * Glide's is abstract and takes no kind.
 */
class LocalUriFetcher(@JvmField val resolver: ContentResolver, @JvmField val uri: Uri, @JvmField val kind: Int) : DataFetcher
