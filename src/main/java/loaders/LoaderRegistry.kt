package loaders

// The registry factories are given when they build their loader.
class LoaderRegistry
