// Stand-in for AndroidX FragmentTransaction: one replace, maybe kept on the back stack.
package androidx.fragment.app

class FragmentTransaction internal constructor(private val manager: FragmentManager) {
    internal var containerId = 0
    internal var fragment: Fragment? = null
    internal var addedToBackStack = false

    /**
     * allowed is ignored, unlike AndroidX, which records it.
     */
    fun setReorderingAllowed(allowed: Boolean) = this

    fun replace(containerViewId: Int, fragment: Fragment) = apply {
        containerId = containerViewId
        this.fragment = fragment
    }

    fun addToBackStack(name: String?) = apply { addedToBackStack = true }

    fun commit() {
        manager.enqueue(this)
    }
}
