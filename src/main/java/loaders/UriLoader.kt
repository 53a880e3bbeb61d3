package loaders

// Loader for Uris: the data is read by the fetcher the factory makes for each Uri.
class UriLoader(@JvmField val factory: UriFetcherFactory) : Loader
