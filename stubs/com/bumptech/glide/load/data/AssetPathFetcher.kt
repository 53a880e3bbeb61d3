// Stand-in for Glide's asset fetcher: reads the asset at path from manager; kind says how.
package com.bumptech.glide.load.data

import android.content.res.AssetManager

/**
 * Glide's is abstract and takes no kind.
 */
class AssetPathFetcher(@JvmField val manager: AssetManager, @JvmField val path: String, @JvmField val kind: Int) : DataFetcher
