/*
 * Lets one class act as many callback and factory types: kind picks the role, and value holds the
 * object that role works on, so each method casts value to the type it needs. The roles cover menu
 * hover and selection for toolbars and cascading popups, fragment result delivery, Glide loader
 * and fetcher factories, ContentInfo access, OkHttp responses passed to a listener, a task
 * continuation and a one-way telemetry call. The two credential methods turn callback-based
 * backend calls into coroutine results through SuspendedResult. A method is meant only for the
 * kind whose value type it casts to, and the cast throws for any other kind.
 */
package app.wrapper

import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.os.Handler
import android.os.Parcel
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.widget.EditText
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.LaunchedFragmentInfo
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentHostCallback
import app.heartbeat.HeartbeatStore
import callbacks.TargetCallback
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.internal.base.zac
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import credentialerrors.ClearProviderNotFoundError
import credentialerrors.ProviderNotFoundError
import credentials.BackendFactory
import credentials.CredentialBackend
import credentials.DirectExecutor
import credentials.SignalCanceller
import dev.pages.pmweb.MainActivity
import dispatch.SuspendedResult
import handlers.SharedHandler
import httploaders.UrlLoader
import loaders.AssetFetcherFactory
import loaders.AssetLoader
import loaders.Loader
import loaders.LoaderFactory
import loaders.LoaderRegistry
import loaders.UriFetcherFactory
import loaders.UriLoader
import menu.CascadingPopup
import menu.DelayedHoverAction
import menu.MenuCallback
import menu.MenuEntry
import menu.MenuModel
import menu.ShownMenu
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import remote.RemoteService
import remote.RemoteServiceClient
import textinput.EditTextHelper
import viewcompat.ContentInfoSource
import viewcompat.MenuListener
import widget.ItemHoverListener
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted

// One class serving many roles; kind selects the role and what value holds.
class TaggedWrapper : RemoteCall<RemoteServiceClient, Any?>, ActivityResultCallback<Any?>, ItemHoverListener, MenuCallback, LoaderFactory, AssetFetcherFactory,
    UriFetcherFactory, Continuation<Any?, Any?>, ContentInfoSource, Callback {

    /**
     * Role selector, fixed at construction; the when blocks branch on it.
     */
    @JvmField
    val kind: Int

    /**
     * Role state whose runtime type must match the cast made by the active role's methods.
     */
    @JvmField
    var value: Any? = null

    /**
     * Sets only the kind, so value stays null until it is assigned through the public field.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * General form for roles whose state the caller supplies, such as a Toolbar, FragmentManager,
     * ContentResolver or lambda.
     */
    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    /**
     * Gives value a fresh default: kind 11 gets a HashMap, 14 a SharedHandler that build later
     * passes to its UrlLoader, 17 an ArrayList, and every other kind a HashSet.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            11 -> { value = HashMap<Any, Any>(); HashMap<Any, Any>() }
            14 -> value = SharedHandler(16)
            17 -> value = ArrayList<Any>()
            else -> value = HashSet<Any>()
        }
    }

    // network callback - 19
    constructor(listener: (Boolean, String) -> Unit) {
        kind = 19
        // onFailure and onResponse later call the lambda with true and the body text, or with
        // false and an error message.
        value = listener
    }

    // EditText wrapper - 3
    constructor(text: EditText) {
        kind = 3
        value = EditTextHelper(text)
    }

    // ContentInfoCompat - 18
    constructor(info: ContentInfo) {
        kind = 18
        value = info
    }

    /**
     * Used only when value holds TelemetryData.
     */
    override fun accept(client: RemoteServiceClient, source: TaskCompletionSource<Any?>) {
        // The telemetry data goes in a parcel headed by the service's interface token. The call is
        // one-way, so the task completes once it is sent.
        val service = client.service as RemoteService
        val telemetryData = value as TelemetryData
        val parcel: Parcel = service.obtainAndWriteInterfaceToken()
        zac.zac(parcel, telemetryData)
        service.transactOneway(1, parcel)
        source.setResult(null)
    }

    // toolbar menu listener - 9
    override fun onItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        // For kind 9, the item goes to each menu provider of the Toolbar behind the
        // ActionMenuView's click listener, in list order, and handling stops at the first provider
        // that returns true. With no listener, or with no provider claiming the item, the method
        // returns false. Other kinds never handle a selection.
        when (kind) {
            9 -> {
                if ((value as ActionMenuView).onMenuItemClickListener != null) {
                    val iterator: Iterator<*> =
                        (((value as ActionMenuView).onMenuItemClickListener as TargetCallback).let { (it.target as Toolbar).menuHostHelper.menuProviders as CopyOnWriteArrayList<*> }).iterator()
                    // hasNext is checked before each next, so an empty provider list returns false
                    // at once.
                    do {
                        if (!iterator.hasNext()) return false
                    } while (!(iterator.next() as MenuListener).onMenuItemSelected(item))
                    return true
                }
                return false
            }
            else -> {
                (value as Toolbar).javaClass
                return false
            }
        }
    }

    /**
     * Results are paired with launches in order: pollFirst takes the oldest launch record, so each
     * result uses up one entry.
     */
    override fun onActivityResult(result: Any?) {
        val activityResult = result as androidx.activity.result.ActivityResult
        val fragmentManager = value as FragmentManager
        val launched: LaunchedFragmentInfo? = fragmentManager.launchedFragments.pollFirst()
        // With an empty queue there is no launch to match, and the result is logged and dropped.
        if (launched == null) {
            Log.w("FragmentManager", "No IntentSenders were started for $this")
            return
        }
        val who = launched.who
        val requestCode = launched.requestCode
        val fragment = fragmentManager.fragmentStore.findFragmentByWho(who)
        // If no fragment in the store has the saved who, the result is logged and dropped.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, activityResult.resultCode, activityResult.data)
        } else {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment $who")
        }
    }

    /**
     * build passes this instance to AssetLoader as its fetcher factory for kind 12.
     */
    override fun buildFetcher(manager: AssetManager, path: String): com.bumptech.glide.load.data.DataFetcher {
        return com.bumptech.glide.load.data.AssetPathFetcher(manager, path, 0)
    }

    override fun onHoverEnter(menu: MenuModel, entry: MenuEntry) {
        // value must be the CascadingPopup whose handler and shown menus are used here.
        val popup = value as CascadingPopup
        val handler: Handler = popup.handler
        // A null token clears every pending hover action, including those posted for other menus,
        // so only the latest hover can fire.
        handler.removeCallbacksAndMessages(null)
        val shownMenus = popup.shownMenus
        val size = shownMenus.size
        var index = 0
        // Linear search for the hovered menu among the shown menus; a menu not shown is ignored.
        while (index < size) {
            if (menu === shownMenus[index].menu) break
            index++
        }
        if (index >= size) return
        var nextEntry: ShownMenu? = null
        // The entry is the next shown menu, or null when the hovered menu is last. For example,
        // with shown menus A, B and C, hovering in B gives C and hovering in C gives null.
        index++
        if (index < shownMenus.size) nextEntry = shownMenus[index]
        // The action is posted with the menu as its token and runs 200 ms later, so onHoverExit
        // can cancel it by that token.
        handler.postAtTime(DelayedHoverAction(this, nextEntry, entry, menu), menu, SystemClock.uptimeMillis() + 200)
    }

    // glide
    override fun buildFetcher(uri: android.net.Uri): com.bumptech.glide.load.data.DataFetcher {
        // value must be the ContentResolver; build passes this instance to UriLoader for kind 13.
        return com.bumptech.glide.load.data.LocalUriFetcher(value as ContentResolver, uri, 0)
    }

    /**
     * Removes only the delayed hover actions posted with this menu as their token.
     */
    override fun onHoverExit(menu: MenuModel, item: MenuItem) {
        (value as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    override fun onModeChange(menu: MenuModel) {
        // Kind 9 forwards the change to the ActionMenuView's menu builder callback when one is
        // set. Other kinds treat value as a Toolbar and tell each menu provider the menu closed,
        // but only when the overflow popup is missing or not showing.
        when (kind) {
            9 -> {
                (value as ActionMenuView).menuBuilderCallback?.onModeChange(menu)
            }
            else -> {
                val toolbar = value as Toolbar
                val overflowPopup = toolbar.menuView.overflowPopup
                if (overflowPopup == null || !overflowPopup.isShowing()) {
                    val iterator: Iterator<MenuListener> = (toolbar.menuHostHelper.menuProviders as CopyOnWriteArrayList<MenuListener>).iterator()
                    while (iterator.hasNext()) iterator.next().onMenuClosed(menu)
                }
            }
        }
    }

    // ContentInfoCompat stuff
    override fun getClip(): ClipData = (value as ContentInfo).clip

    override fun getFlags(): Int = (value as ContentInfo).flags

    /**
     * These accessors are for kind 18, whose constructor stores the ContentInfo directly.
     */
    override fun getWrapped(): ContentInfo = value as ContentInfo

    override fun getSource(): Int = (value as ContentInfo).source

    /**
     * Kind 12 yields an AssetLoader over value's AssetManager and kind 13 a UriLoader, both of
     * which receive this instance. Any other kind yields a UrlLoader over value's SharedHandler,
     * which the kind 14 constructor creates.
     */
    override fun build(registry: LoaderRegistry): Loader {
        return when (kind) {
            12 -> AssetLoader(value as AssetManager, this, 0)
            13 -> UriLoader(this)
            else -> UrlLoader(value as SharedHandler)
        }
    }

    // clears the stored credential state
    fun clearCredential(request: androidx.credentials.ClearCredentialStateRequest, continuation: kotlin.coroutines.Continuation<Any?>): Any? {
        // The coroutine's intercepted continuation is wrapped and started, and the
        // CancellationSignal later given to the backend is registered with onCancel through
        // SignalCanceller before the backend is called.
        val suspended = SuspendedResult(1, continuation.intercepted())
        suspended.start()
        val signal = android.os.CancellationSignal()
        val canceller = SignalCanceller(signal, 0)
        suspended.onCancel(canceller)
        val callback = HeartbeatStore(suspended, 2)
        val executor = DirectExecutor()
        // value must be a MainActivity here; it is also the context BackendFactory uses to pick a
        // backend.
        val activity = value as MainActivity
        val backend: CredentialBackend? = BackendFactory.pickBackend(BackendFactory(activity, 0), request)
        // With no backend, a ClearProviderNotFoundError goes to the same callback the backend
        // would have used.
        if (backend == null) {
            val e = ClearProviderNotFoundError()
            callback.onError(e)
        } else {
            backend.onClearCredential(request, signal, executor, callback)
        }
        // When the outcome is not ready, result() gives COROUTINE_SUSPENDED, and returning that
        // marker makes the caller suspend. Any completed value is turned into Unit.
        val result = suspended.result()
        return if (result === COROUTINE_SUSPENDED) result else Unit
    }

    fun runPendingActions() {
        // value must be a FragmentHostCallback, whose manager runs its queued transactions right
        // away.
        val host = value as FragmentHostCallback
        host.fragmentManager.executePendingTransactions()
    }

    // network
    override fun onFailure(call: Call, e: IOException) {
        // Transport failures report false with a fixed message; the exception details go only to
        // the stack trace.
        e.printStackTrace()
        (value as (Boolean, String) -> Unit).invoke(false, "Network Error!")
    }

    override fun onResponse(call: Call, response: Response) {
        val listener = value as (Boolean, String) -> Unit
        // A status outside 200 to 299 passes the HTTP status message with false. The response is
        // closed on both paths.
        if (!response.isSuccessful) {
            listener.invoke(false, response.message)
            response.close()
            return
        }
        val body = response.body
        // string() reads the whole body into memory before the listener is called.
        val text = body.string()
        listener.invoke(true, text)
        response.close()
    }

    override fun then(task: Task<Any?>): Any? {
        // value must be a function that takes the token string; whatever it returns becomes this
        // continuation's result.
        val call = value as (String?) -> Any?
        return if (task.isSuccessful) {
            call.invoke(task.result as String?)
        } else {
            val exception = task.exception
            // A failed task must carry an exception; checkNotNull throws when it is null.
            com.google.android.gms.common.internal.Preconditions.checkNotNull(exception)
            Log.e("RecaptchaCallWrapper", "Failed to get Recaptcha token, error - ${exception?.message}\n\n Failing open with a fake token.")
            // On failure the call goes ahead with the fixed string "NO_RECAPTCHA" in place of a
            // token, as the log line states.
            call.invoke("NO_RECAPTCHA")
        }
    }

    override fun toString(): String {
        // Kind 18 prints the wrapped ContentInfo; other kinds use the default Object form.
        return when (kind) {
            18 -> "ContentInfoCompat{${value as ContentInfo}}"
            else -> super.toString()
        }
    }

    companion object {
        /**
         * Volatile, so a write from one thread is seen by reads on others.
         */
        @Volatile
        @JvmField
        var instance: TaggedWrapper? = null

        @JvmStatic
        fun getCredential(context: Context, request: androidx.credentials.GetCredentialRequest, continuation: kotlin.coroutines.Continuation<Any?>): Any? {
            val suspended = SuspendedResult(1, continuation.intercepted())
            suspended.start()
            val signal = android.os.CancellationSignal()
            val canceller = SignalCanceller(signal, 1)
            suspended.onCancel(canceller)
            val callback = HeartbeatStore(suspended, 1)
            val executor = DirectExecutor()
            val backend: CredentialBackend? = BackendFactory.pickBackend(BackendFactory(context, 0), request)
            if (backend == null) {
                val e = ProviderNotFoundError("getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added", 3)
                callback.onError(e)
            } else {
                backend.onGetCredential(context, request, signal, executor, callback)
            }
            return suspended.result()
        }
    }
}
