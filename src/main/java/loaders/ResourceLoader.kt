package loaders

import android.content.res.Resources

// Loader for resource ids: the id is looked up in resources and the result is loaded by delegate.
class ResourceLoader(@JvmField val resources: Resources, @JvmField val delegate: Loader) : Loader
