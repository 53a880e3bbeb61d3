// Stand-in for AndroidX Fragment: a screen part that a FragmentManager attaches to an activity,
// creates once, and whose view it puts into a container; its view has a lifecycle of its own.
package androidx.fragment.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.util.UUID

open class Fragment : LifecycleOwner {
    @JvmField
    val who: String = UUID.randomUUID().toString()

    internal var host: FragmentActivity? = null
    internal var manager: FragmentManager? = null
    private var viewOwner: LifecycleOwner? = null

    override val lifecycle = Lifecycle()

    var view: View? = null
        private set

    val viewLifecycleOwner: LifecycleOwner
        get() = viewOwner ?: throw IllegalStateException(
            "Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()"
        )

    val parentFragmentManager: FragmentManager
        get() = manager ?: throw IllegalStateException("Fragment $this not associated with a fragment manager.")

    open fun onCreate(savedInstanceState: Bundle?) {}

    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun requireActivity(): FragmentActivity =
        host ?: throw IllegalStateException("Fragment $this not attached to an activity.")

    fun requireContext(): Context = requireActivity()

    /** May be called before the fragment is attached: the activity is looked up at launch. */
    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> = object : ActivityResultLauncher<I>() {
        // This stub registers a new activity callback at every launch. AndroidX registers once and
        // throws if registration comes after the fragment is created.
        override fun launch(input: I) = requireActivity().registerForActivityResult(contract, callback).launch(input)
    }

    internal fun performCreate() {
        onCreate(null)
        lifecycle.currentState = Lifecycle.State.CREATED
    }

    internal fun performCreateView(container: ViewGroup): View? {
        val owner = object : LifecycleOwner {
            override val lifecycle = Lifecycle()
        }
        viewOwner = owner
        owner.lifecycle.currentState = Lifecycle.State.CREATED
        view = onCreateView(requireActivity().layoutInflater, container, null)
        // Both lifecycles jump straight to RESUMED whatever the activity's state. The view owner
        // stays even when onCreateView returned null, whereas AndroidX drops it.
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
        lifecycle.currentState = Lifecycle.State.RESUMED
        return view
    }

    internal fun performDestroyView() {
        lifecycle.currentState = Lifecycle.State.CREATED
        viewOwner?.lifecycle?.currentState = Lifecycle.State.DESTROYED
        viewOwner = null
        view = null
    }
}
