package loaders

// Loader that hands the model on unchanged as its own data.
class PassThroughLoader : Loader {
    companion object {
        /**
         * One shared instance; the test's resource loader delegates to it.
         */
        @JvmField
        val INSTANCE = PassThroughLoader()
    }
}
