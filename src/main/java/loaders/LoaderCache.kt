package loaders

// Least recently used cache of loaded models, holding at most maxSize of them.
class LoaderCache(private val maxSize: Int) : LinkedHashMap<Any, Any>(16, 0.75f, true) {
    /**
     * Access order makes the eldest the least recently read. With maxSize 2: put A, put B, get A,
     * put C evicts B.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any, Any>?): Boolean = size > maxSize
}
