package heartbeats

// The days (yyyy-MM-dd) one user agent was seen on.
class HeartbeatEntry(@JvmField val userAgent: String, @JvmField val dates: List<String>)
