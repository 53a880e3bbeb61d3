package load

// Options a load was asked with.
class LoadOptions
