package callbacks

// A callback acting for target, the object it was set up for.
class TargetCallback(@JvmField val target: Any?)
