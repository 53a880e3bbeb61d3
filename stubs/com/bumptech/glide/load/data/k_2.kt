// Stand-in for Glide's asset fetcher: reads the asset at path s from manager; kind says how.
package com.bumptech.glide.load.data

import android.content.res.AssetManager

class k_2(@JvmField val manager: AssetManager, @JvmField val s: String, @JvmField val kind: Int) : e
