package blockstoreapi

import java.io.Serializable

// A request sent to the Block Store service.
interface BlockstoreRequest : Serializable
