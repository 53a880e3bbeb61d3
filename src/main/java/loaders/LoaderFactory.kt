package loaders

// Builds the loader for one kind of model.
interface LoaderFactory {
    /**
     * Each call builds the loader for this factory's kind of model.
     */
    fun build(registry: LoaderRegistry): Loader
}
