package loaders

// Turns a model (a URL, a Uri, an asset path, a resource id) into the data behind it.
interface Loader
