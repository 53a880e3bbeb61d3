// Stand-in for AndroidX FragmentActivity (with ComponentActivity's part): a lifecycle, the fragment
// manager, the options menu filled by menu providers, activity results handed to registered
// callbacks, and Back through the OnBackPressedDispatcher.
package androidx.fragment.app

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.CopyOnWriteArrayList

open class FragmentActivity : Activity(), LifecycleOwner {
    override val lifecycle = Lifecycle()

    val onBackPressedDispatcher = OnBackPressedDispatcher { finish() }

    private val host = FragmentHostCallback(FragmentManager(this))
    val supportFragmentManager: FragmentManager get() = host.fragmentManager

    private val menuProviders = CopyOnWriteArrayList<MenuProvider>()
    private val resultCallbacks = HashMap<Int, (Int, Intent?) -> Unit>()
    private var nextRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.onBackPressedDispatcher = onBackPressedDispatcher
        onBackPressedDispatcher.addCallback(this, supportFragmentManager.onBackPressedCallback)
        if (Build.VERSION.SDK_INT >= 33) {
            onBackPressedDispatcher.invokedDispatcher = onBackInvokedDispatcher
            onBackPressedDispatcher.updateBackInvokedCallbackState(onBackPressedDispatcher.hasEnabledCallbacks)
        }
        lifecycle.currentState = Lifecycle.State.CREATED
    }

    override fun onStart() {
        super.onStart()
        lifecycle.currentState = Lifecycle.State.STARTED
    }

    override fun onResume() {
        super.onResume()
        lifecycle.currentState = Lifecycle.State.RESUMED
    }

    override fun onPause() {
        lifecycle.currentState = Lifecycle.State.STARTED
        super.onPause()
    }

    override fun onStop() {
        lifecycle.currentState = Lifecycle.State.CREATED
        super.onStop()
    }

    override fun onDestroy() {
        lifecycle.currentState = Lifecycle.State.DESTROYED
        super.onDestroy()
    }

    @Deprecated("Back goes through onBackPressedDispatcher")
    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
    }

    /** The provider's items are in the options menu while owner is at least in state. */
    fun addMenuProvider(provider: MenuProvider, owner: LifecycleOwner, state: Lifecycle.State = Lifecycle.State.RESUMED) {
        owner.lifecycle.addObserver { current ->
            menuProviders.remove(provider)
            if (current.isAtLeast(state)) menuProviders.add(provider)
            invalidateOptionsMenu()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuProviders.forEach { it.onCreateMenu(menu, menuInflater) }
        return true
    }

    /**
     * This stub asks the menu providers from onOptionsItemSelected itself. AndroidX's
     * ComponentActivity reaches them through onMenuItemSelected, so there a direct call like this
     * does not reach them.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        menuProviders.any { it.onMenuItemSelected(item) } || super.onOptionsItemSelected(item)

    /** Each launch starts the contract's intent under a new request code; its result goes to callback. */
    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> = object : ActivityResultLauncher<I>() {
        override fun launch(input: I) {
            // Request codes here count up from 1 and are bound at launch. AndroidX's registry
            // picks random codes and requires registration before the activity is started.
            val requestCode = nextRequestCode++
            resultCallbacks[requestCode] = { resultCode, data ->
                callback.onActivityResult(contract.parseResult(resultCode, data))
            }
            startActivityForResult(contract.createIntent(this@FragmentActivity, input), requestCode)
        }
    }

    @Deprecated("Results go to registerForActivityResult callbacks")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = resultCallbacks.remove(requestCode)
        if (callback != null) callback(resultCode, data) else super.onActivityResult(requestCode, resultCode, data)
    }
}
