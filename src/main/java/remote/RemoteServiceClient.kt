package remote

// A client connected to a Play services service; service is the proxy calls go through.
class RemoteServiceClient(@JvmField val service: Any)
