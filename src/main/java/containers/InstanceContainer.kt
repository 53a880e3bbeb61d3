package containers

import components.QualifiedKey

// The instances registered in an app, looked up by qualifier and type.
class InstanceContainer(private val instances: Map<QualifiedKey, Any>) {
    /**
     * Null unless something is registered under exactly this qualifier and type.
     */
    fun get(key: QualifiedKey): Any? = instances[key]
}
