/*
 * Tests TaggedWrapper, which each test constructs around a different object and integer and then
 * drives through one role. The roles checked are passing a task's result (or a fixed string on
 * failure) to a function, running pending fragment transactions, writing a remote request parcel,
 * building asset, URI and URL loaders, delivering results, asking menu listeners, and delayed
 * hover handling. The menu and entry objects are logging proxies from `fake`, so assertions
 * compare recorded calls.
 */
package app

import android.net.Uri
import android.os.Parcel
import android.view.MenuItem
import android.widget.PopupWindow
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.*
import app.wrapper.TaggedWrapper
import com.bumptech.glide.load.data.*
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.tasks.TaskCompletionSource
import httploaders.UrlLoader
import loaders.*
import menu.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import remote.*
import viewcompat.MenuListener

@RunWith(RobolectricTestRunner::class)
class TaggedWrapperTest {
    /**
     * A proxy with its own unused log; it only serves as a menu argument compared by identity.
     */
    private val menu = fake<MenuModel>()

    @Test
    fun thenPassesToken() {
        val w = TaggedWrapper({ s: String? -> "call:$s" }, 0)
        val ok = TaskCompletionSource<Any?>().apply { setResult("tok") }
        val bad = TaskCompletionSource<Any?>().apply { setException(Exception()) }
        // A successful task passes its result "tok"; a failed one passes "NO_RECAPTCHA" instead.
        assertEquals(listOf("call:tok", "call:NO_RECAPTCHA"), listOf(w.then(ok.task), w.then(bad.task)))
    }

    @Test
    fun runPendingActions() {
        val fm = host().supportFragmentManager
        val f = Fragment()
        fm.beginTransaction().replace(7, f).commit()
        // The commit is still queued because the looper has not idled.
        assertNull(fm.fragmentStore.findFragmentByWho(f.who))
        // runPendingActions must execute the queued transaction synchronously, with no idle().
        TaggedWrapper(FragmentHostCallback(fm), 0).runPendingActions()
        assertSame(f, fm.fragmentStore.findFragmentByWho(f.who))
    }

    @Test
    fun acceptWritesRequest() {
        val svc = RemoteService("svc")
        val src = TaskCompletionSource<Any?>()
        val req = object : TelemetryData {
            override fun describeContents() = 0
            override fun writeToParcel(p: Parcel, f: Int) = p.writeString("req")
        }
        TaggedWrapper(req, 0).accept(RemoteServiceClient(svc), src)
        val (code, p) = svc.requests.single()
        // Writing left the position at the end, so it is rewound before reading back.
        p.setDataPosition(0)
        p.enforceInterface("svc")
        // After the interface token, the parcel should hold code 1, an int 1 and the request's
        // string, and the task must already be successful.
        assertEquals(listOf(1, 1, "req", true), listOf(code, p.readInt(), p.readString(), src.task.isSuccessful))
    }

    @Test
    fun loadersAndFetchers() {
        val reg = LoaderRegistry()
        val am = ctx.assets
        // Tags 12 and 13 build asset and URI loaders; their factories must keep the manager, path,
        // resolver and URI they are given.
        val al = TaggedWrapper(am, 12).build(reg) as AssetLoader
        val kf = al.factory.buildFetcher(al.manager, "a") as AssetPathFetcher
        val u = Uri.EMPTY
        val uf = (TaggedWrapper(ctx.contentResolver, 13).build(reg) as UriLoader).factory.buildFetcher(u) as LocalUriFetcher
        assertEquals(listOf(am, "a", ctx.contentResolver, u), listOf(kf.manager, kf.path, uf.resolver, uf.uri))
        val w = TaggedWrapper(14)
        // The single-argument wrapper builds a UrlLoader whose handler is the wrapper's own value.
        assertSame(w.value, (w.build(reg) as UrlLoader).handler)
    }

    @Test
    fun intentSenderResultToOldestRequest() = deliversToOldestRequest { TaggedWrapper(it, 0)::onActivityResult }

    @Test
    fun itemSelectedAsksListeners() {
        val t = Toolbar(ctx)
        val item = fake<MenuItem>()
        val asked = calls()
        // Three listeners answer false, true, true in that order.
        listOf(false, true, true).forEach { r -> t.menuHostHelper.menuProviders += fake<MenuListener>(asked) { r } }
        assertTrue(TaggedWrapper(t.menuView, 9).onItemSelected(menu, item))
        // Only two calls are recorded, so asking stops at the first listener that returns true.
        assertEquals(listOf("onMenuItemSelected", item, "onMenuItemSelected", item), asked)
    }

    @Test
    fun modeChangeTellsListenersClosed() {
        val t = Toolbar(ctx)
        val log = calls()
        t.menuHostHelper.menuProviders += fake<MenuListener>(log)
        t.menuView.menuBuilderCallback = TaggedWrapper(t, 0)
        // This call and the one on the toolbar with a showing overflow popup share one log.
        TaggedWrapper(t.menuView, 9).onModeChange(menu)
        t.menuView.overflowPopup = object : PopupWindow() { override fun isShowing() = true }
        TaggedWrapper(t, 0).onModeChange(menu)
        // Across both mode changes, the listener is told the menu closed exactly once.
        assertEquals(listOf("onMenuClosed", menu), log)
    }

    @Test
    fun hoverEnterAndExit() {
        val p = CascadingPopup()
        val log = calls()
        val m = fake<MenuModel>(log)
        p.shownMenus += listOf(ShownMenu(m), ShownMenu(fake<MenuModel>(log)))
        // The entry answers 4 for its id and true for other calls.
        val e = fake<MenuEntry> { if (it == "getItemId") 4 else true }
        val w = TaggedWrapper(p, 0)
        w.onHoverEnter(m, e)
        // The exit cancels the pending enter, so a full 1000 ms pass with no call.
        w.onHoverExit(m, e)
        idle(1000)
        w.onHoverEnter(m, e)
        idle(199)
        // At 199 ms after the second enter, nothing has run yet.
        assertTrue(log.isEmpty())
        idle(1)
        // At 200 ms, one shown menu is closed and m performs the entry's action 4 with flag 0,
        // leaving m as the only shown menu.
        assertEquals(listOf("close", "performIdentifierAction", 4, 0), log)
        assertSame(m, p.shownMenus.single().menu)
    }
}
