package loaders

import android.content.res.AssetManager
import com.bumptech.glide.load.data.e

// Makes the fetcher that reads one asset file.
interface AssetFetcherFactory {
    fun buildFetcher(manager: AssetManager, s: String): e
}
