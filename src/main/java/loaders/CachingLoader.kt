package loaders

// Loader that keeps what it loads in a LoaderCache.
class CachingLoader(@JvmField val cache: LoaderCache, @JvmField val kind: Int) : Loader
