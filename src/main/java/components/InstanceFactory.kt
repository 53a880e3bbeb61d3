package components

import containers.InstanceContainer

// Makes an instance from the other instances a container holds.
interface InstanceFactory {
    /**
     * The factory can look up the instances it depends on in container.
     */
    fun create(container: InstanceContainer): Any
}
