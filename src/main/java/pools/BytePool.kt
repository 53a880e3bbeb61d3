package pools

// Keeps arrays given back with put so that get can hand them out again instead of allocating.
class BytePool {
    private val free = ArrayList<Any>()

    // An array of the given array type holding at least size elements.
    @Synchronized
    fun get(type: Class<*>, size: Int): Any {
        val iterator = free.iterator()
        while (iterator.hasNext()) {
            val array = iterator.next()
            // The array class must match exactly. The first array that is long enough is reused,
            // so it may be longer than size.
            if (array.javaClass == type && java.lang.reflect.Array.getLength(array) >= size) {
                iterator.remove()
                return array
            }
        }
        // When nothing fits, a new array of exactly size is made; it joins the pool only when put
        // back.
        return java.lang.reflect.Array.newInstance(type.componentType, size)
    }

    @Synchronized
    fun put(array: Any) {
        free.add(array)
    }
}
