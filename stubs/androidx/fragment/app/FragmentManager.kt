// Stand-in for AndroidX FragmentManager: transactions are queued and run on the main thread, a
// replace puts the new fragment's view into the container in place of the old one, and the back
// stack undoes replaces.
package androidx.fragment.app

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher

class FragmentManager internal constructor(private val activity: FragmentActivity) {
    /** The fragments launched for a result, oldest first. */
    @JvmField
    val launchedFragments = java.util.ArrayDeque<LaunchedFragmentInfo>()

    /** The fragments this manager holds, found by their who. */
    @JvmField
    val fragmentStore = FragmentStore()

    /** The back callback, enabled while the back stack is not empty. */
    @JvmField
    val onBackPressedCallback = OnBackPressedCallback(this)

    /** The activity's back dispatcher, for a back press that this manager does not take. */
    lateinit var onBackPressedDispatcher: OnBackPressedDispatcher

    private val pending = ArrayList<() -> Unit>()
    private val backStack = ArrayList<Step>()
    private val handler = Handler(Looper.getMainLooper())
    private var shown: Fragment? = null

    private class Step(val containerId: Int, val removed: Fragment?, val added: Fragment)

    class FragmentStore {
        private val fragments = LinkedHashMap<String, Fragment>()

        internal fun add(f: Fragment) {
            fragments[f.who] = f
        }

        internal fun remove(f: Fragment) {
            fragments.remove(f.who)
        }

        /** The fragment with this who, or null. */
        fun findFragmentByWho(who: String): Fragment? = fragments[who]
    }

    fun beginTransaction() = FragmentTransaction(this)

    /** The fragment shown in the container. */
    fun findFragmentById(id: Int): Fragment? = shown

    internal fun enqueue(transaction: FragmentTransaction) = enqueue {
        val previous = shown
        val fragment = transaction.fragment!!
        replace(transaction.containerId, previous, fragment)
        if (transaction.addedToBackStack) backStack.add(Step(transaction.containerId, previous, fragment))
        else if (previous != null && backStack.none { it.removed === previous }) destroy(previous)
    }

    private fun enqueue(action: () -> Unit) {
        pending.add(action)
        handler.post { execPendingActions(true) }
    }

    /** Runs the queued actions in order; true when one ran. */
    fun execPendingActions(allowStateLoss: Boolean): Boolean {
        if (pending.isEmpty()) return false
        val queue = ArrayList(pending)
        pending.clear()
        queue.forEach { it() }
        onBackPressedCallback.isEnabled = backStack.isNotEmpty()
        return true
    }

    /** Runs the queued actions now. */
    fun executePendingTransactions() {
        execPendingActions(true)
    }

    /** Pops the newest back stack entry now; false when there is none. */
    fun popBackStackImmediate(): Boolean {
        execPendingActions(true)
        val popped = pop()
        onBackPressedCallback.isEnabled = backStack.isNotEmpty()
        return popped
    }

    /** With POP_BACK_STACK_INCLUSIVE and no name the whole back stack goes, else the newest entry. */
    fun popBackStack(name: String?, flags: Int) = enqueue {
        // Here a non-null name pops just the newest entry, unlike AndroidX, which pops back to the
        // entry with that name.
        var count = if (name == null && flags and POP_BACK_STACK_INCLUSIVE != 0) backStack.size else 1
        while (count-- > 0 && pop()) Unit
    }

    private fun pop(): Boolean {
        if (backStack.isEmpty()) return false
        val step = backStack.removeAt(backStack.size - 1)
        destroy(step.added)
        step.removed?.let { replace(step.containerId, null, it) }
        return true
    }

    private fun replace(containerId: Int, previous: Fragment?, fragment: Fragment) {
        previous?.performDestroyView()
        val container = activity.findViewById<ViewGroup>(containerId)
        if (fragment.host == null) {
            fragment.host = activity
            fragment.manager = this
            fragmentStore.add(fragment)
            fragment.performCreate()
        }
        // Every view in the container goes, unlike AndroidX, where a replace removes only the
        // views of fragments added to it.
        container.removeAllViews()
        fragment.performCreateView(container)?.let { container.addView(it) }
        shown = fragment
    }

    private fun destroy(fragment: Fragment) {
        fragment.performDestroyView()
        fragment.lifecycle.currentState = androidx.lifecycle.Lifecycle.State.DESTROYED
        fragmentStore.remove(fragment)
    }

    companion object {
        const val POP_BACK_STACK_INCLUSIVE = 1
    }
}
