package firebase

// A call failed because the network could not be reached.
class NetworkException(message: String) : Exception(message)
