package loaders

import android.content.res.AssetManager

// Loader for asset paths: the data is read by the fetcher the factory makes for each asset.
class AssetLoader(@JvmField val manager: AssetManager, @JvmField val factory: AssetFetcherFactory, @JvmField val kind: Int) : Loader
