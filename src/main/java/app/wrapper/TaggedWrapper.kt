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
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.GetCredentialRequest
import androidx.fragment.app.G_2
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.u_2
import app.heartbeat.HeartbeatStore
import callbacks.TargetCallback
import com.google.android.gms.common.api.internal.r_2
import com.google.android.gms.common.internal.t_2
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
class TaggedWrapper : r_2, androidx.activity.result.b, ItemHoverListener, MenuCallback, LoaderFactory, AssetFetcherFactory,
    UriFetcherFactory, Continuation<Any?, Any?>, ContentInfoSource, Callback {

    @JvmField
    val kind: Int

    @JvmField
    var value: Any? = null

    /**
     * The flag is ignored, so value stays null until assigned elsewhere.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    /**
     * Kind 11 gets a HashMap, 14 a SharedHandler, 17 an ArrayList, and every other kind a HashSet.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // The second HashMap becomes the branch result and is discarded; only the first is
            // stored in value.
            11 -> { value = HashMap<Any, Any>(); HashMap<Any, Any>() }
            14 -> value = SharedHandler(16)
            17 -> value = ArrayList<Any>()
            else -> value = HashSet<Any>()
        }
    }

    // network callback - 19
    constructor(listener: (Boolean, String) -> Unit) {
        // Kind 19 takes a two-argument callback that receives a success flag and either the body
        // text or an error payload.
        kind = 19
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

    override fun accept(o1: Any?, o2: Any?) {
        val f = o1 as RemoteServiceClient
        val source = o2 as TaskCompletionSource<Any?>
        val service = f.service as RemoteService
        val b1 = value as t_2
        val obtain: Parcel = service.zaa()
        zac.zac(obtain, b1)
        service.zad(1, obtain)
        source.setResult(null)
    }

    // toolbar menu listener - 9
    override fun onItemSelected(m: MenuModel, item: MenuItem): Boolean {
        // Kind 9 wraps an ActionMenuView; every other kind is treated as wrapping a Toolbar.
        when (kind) {
            9 -> {
                if ((value as ActionMenuView).A != null) {
                    val iterator: Iterator<*> =
                        (((value as ActionMenuView).A as TargetCallback).let { (it.target as Toolbar).H.c as CopyOnWriteArrayList<*> }).iterator()
                    // Stops at the first listener that handles the item and reports true; with no
                    // listeners or none accepting, returns false.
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

    override fun c(o1: Any?) {
        val a = o1 as androidx.activity.result.ActivityResult
        val b1 = value as FragmentManager
        // Takes the oldest pending IntentSender request; an empty queue only logs a warning.
        val g: G_2? = b1.C.pollFirst() as G_2?
        if (g == null) {
            Log.w("FragmentManager", "No IntentSenders were started for $this")
            return
        }
        val a1 = g.a
        val b2 = g.b
        val s = b1.c.c(a1)
        // A result for a fragment that is no longer found is logged and dropped.
        if (s != null) {
            s.onActivityResult(b2, a.a, a.b)
        } else {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment $a1")
        }
    }

    override fun buildFetcher(manager: AssetManager, s: String): com.bumptech.glide.load.data.e {
        return com.bumptech.glide.load.data.k_2(manager, s, 0)
    }

    override fun onHoverEnter(m: MenuModel, o: MenuEntry) {
        val b1 = value as CascadingPopup
        val f: Handler = b1.handler
        // Cancels all pending hover actions before the new one is scheduled, so only the latest
        // hovered entry acts.
        f.removeCallbacksAndMessages(null)
        val safePreferences = (b1.shownMenus)
        val size = safePreferences.size
        var i2 = 0
        // Finds the position of the hovered menu among the shown menus; a menu not shown stops
        // here.
        while (i2 < size) {
            if (m === (safePreferences[i2] as ShownMenu).menu) break
            i2++
        }
        if (i2 >= size) return
        var nextEntry: ShownMenu? = null
        // The action gets the menu shown right after the hovered one, or null when the hovered
        // menu is last.
        i2++
        if (i2 < safePreferences.size) nextEntry = safePreferences[i2] as ShownMenu?
        f.postAtTime(DelayedHoverAction(this, nextEntry, o, m), m, SystemClock.uptimeMillis() + 200)
    }

    // glide
    override fun buildFetcher(uri: android.net.Uri): com.bumptech.glide.load.data.e {
        return com.bumptech.glide.load.data.a_2(value as ContentResolver, uri, 0)
    }

    override fun onHoverExit(m: MenuModel, item: MenuItem) {
        (value as CascadingPopup).handler.removeCallbacksAndMessages(m)
    }

    override fun onModeChange(m: MenuModel) {
        when (kind) {
            9 -> {
                (value as ActionMenuView).v?.onModeChange(m)
            }
            else -> {
                val b1 = value as Toolbar
                val u = b1.a.u
                // Listeners are told the menu closed only when the popup is absent or no longer
                // showing.
                if (u == null || !u.isShowing()) {
                    val iterator: Iterator<MenuListener> = (b1.H.c as CopyOnWriteArrayList<MenuListener>).iterator()
                    while (iterator.hasNext()) iterator.next().onMenuClosed(m)
                }
            }
        }
    }

    // ContentInfoCompat stuff
    override fun getClip(): ClipData = (value as ContentInfo).clip

    override fun getFlags(): Int = (value as ContentInfo).flags

    override fun getWrapped(): ContentInfo = value as ContentInfo

    override fun getSource(): Int = (value as ContentInfo).source

    override fun build(x: LoaderRegistry): Loader {
        return when (kind) {
            // Kind 12 loads assets, 13 URIs, and any other kind URLs through the stored
            // SharedHandler.
            12 -> AssetLoader(value as AssetManager, this, 0)
            13 -> UriLoader(this)
            else -> UrlLoader(value as SharedHandler)
        }
    }

    // clears the stored credential state
    fun clearCredential(a: ClearCredentialStateRequest, h: kotlin.coroutines.Continuation<Any?>): Any? {
        // The suspended result is started and linked to the cancellation signal before the backend
        // call, so cancelling the coroutine cancels the clear request.
        val l = SuspendedResult(1, h.intercepted())
        l.start()
        val signal = android.os.CancellationSignal()
        val j = SignalCanceller(signal, 0)
        l.onCancel(j)
        val i = HeartbeatStore(l, 2)
        val d = DirectExecutor()
        val b1 = value as MainActivity
        val g: CredentialBackend? = BackendFactory.pickBackend(BackendFactory(b1, 0), a)
        // With no backend for the given options, the error goes to the same handler a backend
        // would use, resuming the caller with it.
        if (g == null) {
            val e = ClearProviderNotFoundError()
            i.onError(e)
        } else {
            g.onClearCredential(a, signal, d, i)
        }
        val o1 = l.result()
        // Returns COROUTINE_SUSPENDED while pending; any completed result is reported as Unit.
        return if (o1 === COROUTINE_SUSPENDED) o1 else Unit
    }

    fun runPendingActions() {
        val u = value as u_2
        u.k.M()
    }

    // network
    override fun onFailure(call: Call, e1: IOException) {
        // Every IOException reaches the callback as false with a fixed message.
        e1.printStackTrace()
        (value as (Boolean, String) -> Unit).invoke(false, "Network Error!")
    }

    override fun onResponse(call: Call, response: Response) {
        val b1 = value as (Boolean, String) -> Unit
        if (!response.isSuccessful) {
            b1.invoke(false, response.message)
            response.close()
            return
        }
        val h1 = response.body
        // Decoding honours a byte-order mark first, then the declared charset, then UTF-8; the
        // source is closed after reading.
        val text = h1.string()
        b1.invoke(true, text)
        // Closed after the callback, so the response stays open while the callback runs.
        response.close()
    }

    override fun then(task: Task<Any?>): Any? {
        val b1 = value as com.bumptech.glide.d_2
        // A failed task still yields a result, using a placeholder token so the caller continues.
        return if (task.isSuccessful) {
            b1.p0(task.result as String?)
        } else {
            val exception = task.exception
            com.google.android.gms.common.internal.G_2.g(exception)
            Log.e("RecaptchaCallWrapper", "Failed to get Recaptcha token, error - ${exception?.message}\n\n Failing open with a fake token.")
            b1.p0("NO_RECAPTCHA")
        }
    }

    override fun toString(): String {
        return when (kind) {
            18 -> "ContentInfoCompat{${value as ContentInfo}}"
            else -> super.toString()
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: TaggedWrapper? = null

        @JvmStatic
        fun getCredential(context: Context, o: GetCredentialRequest, v: kotlin.coroutines.Continuation<Any?>): Any? {
            val l = SuspendedResult(1, v.intercepted())
            l.start()
            val signal = android.os.CancellationSignal()
            val j = SignalCanceller(signal, 1)
            l.onCancel(j)
            val d = HeartbeatStore(l, 1)
            val d1 = DirectExecutor()
            val g: CredentialBackend? = BackendFactory.pickBackend(BackendFactory(context, 0), o)
            // The missing-provider error carries code 3 and goes through the same callback as
            // backend results.
            if (g == null) {
                val e = ProviderNotFoundError("getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added", 3)
                d.onError(e)
            } else {
                g.onGetCredential(context, o, signal, d1, d)
            }
            val o1 = l.result()
            return o1
        }
    }
}
