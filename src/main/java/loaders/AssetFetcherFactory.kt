package loaders

import android.content.res.AssetManager
import com.bumptech.glide.load.data.DataFetcher

// Makes the fetcher that reads one asset file.
interface AssetFetcherFactory {
    /**
     * Called once per asset path; manager is passed in with each call.
     */
    fun buildFetcher(manager: AssetManager, path: String): DataFetcher
}
