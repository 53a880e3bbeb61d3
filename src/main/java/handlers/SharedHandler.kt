package handlers

// Shared by every URL loader a factory builds; size is how many entries it keeps.
class SharedHandler(@JvmField val size: Int)
