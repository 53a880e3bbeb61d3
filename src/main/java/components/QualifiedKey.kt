package components

// Names a registered instance by its type and the qualifier annotation telling apart instances of
// one type.
data class QualifiedKey(val qualifier: Class<out Annotation>, val type: Class<*>)
