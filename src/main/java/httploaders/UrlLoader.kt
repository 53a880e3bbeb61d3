package httploaders

import handlers.SharedHandler
import loaders.Loader

// Loader for http(s) URLs.
class UrlLoader(@JvmField val handler: SharedHandler) : Loader
