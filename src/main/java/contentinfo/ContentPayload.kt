package contentinfo

import viewcompat.ContentInfoSource

// A piece of received content (a paste or a drop), read through source.
class ContentPayload(@JvmField val source: ContentInfoSource)
