package blockstore

// Client of the Block Store service; service is the proxy calls go through.
class BlockstoreClient(@JvmField val service: Any)
