// Stand-in for a Glide Uri fetcher of the given kind: reads uri through resolver.
package com.bumptech.glide.load.data

import android.content.ContentResolver
import android.net.Uri

class n_2(@JvmField val kind: Int, @JvmField val uri: Uri, @JvmField val resolver: ContentResolver) : e
