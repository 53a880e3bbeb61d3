package app

import android.net.Uri
import android.os.Parcel
import android.view.MenuItem
import android.widget.PopupWindow
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.u_2
import app.wrapper.TaggedWrapper
import com.bumptech.glide.d_2
import com.bumptech.glide.load.data.a_2
import com.bumptech.glide.load.data.k_2
import com.google.android.gms.common.internal.t_2
import com.google.android.gms.tasks.TaskCompletionSource
import httploaders.UrlLoader
import loaders.*
import menu.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import remote.RemoteService
import remote.RemoteServiceClient
import viewcompat.MenuListener
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class TaggedWrapperTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val menu = fake(MenuModel::class.java)

    @Test
    fun thenPassesTheTokenOrNoRecaptcha() {
        val w = TaggedWrapper(object : d_2 { override fun p0(s: String?) = "call:$s" }, 0)
        val ok = TaskCompletionSource<Any?>().apply { setResult("tok") }
        val bad = TaskCompletionSource<Any?>().apply { setException(IOException()) }
        assertEquals(listOf("call:tok", "call:NO_RECAPTCHA"), listOf(w.then(ok.task), w.then(bad.task)))
    }

    @Test
    fun runPendingActionsRunsTheHostsQueuedTransactions() {
        val fm = host().supportFragmentManager
        val f = Fragment()
        fm.beginTransaction().replace(7, f).commit()
        assertNull(fm.c.c(f.who))
        TaggedWrapper(u_2(fm), 0).runPendingActions()
        assertSame(f, fm.c.c(f.who))
    }

    @Test
    fun acceptWritesTheRequestAndCompletesTheTask() {
        val svc = RemoteService("svc")
        val src = TaskCompletionSource<Any?>()
        val req = object : t_2 {
            override fun describeContents() = 0
            override fun writeToParcel(p: Parcel, flags: Int) = p.writeString("req")
        }
        TaggedWrapper(req, 0).accept(RemoteServiceClient(svc), src)
        val (code, p) = svc.requests.single()
        p.setDataPosition(0)
        p.enforceInterface("svc")
        assertEquals(listOf(1, 1, "req"), listOf(code, p.readInt(), p.readString()))
        assertTrue(src.task.isSuccessful)
    }

    @Test
    fun loadersAndFetchersOfKinds() {
        val reg = LoaderRegistry()
        val am = ctx.assets
        val al = TaggedWrapper(am, 12).build(reg) as AssetLoader
        val kf = al.factory.buildFetcher(am, "a.png") as k_2
        assertEquals(listOf(am, am, "a.png"), listOf(al.manager, kf.manager, kf.s))
        val uri = Uri.parse("content://x/1")
        val uf = (TaggedWrapper(ctx.contentResolver, 13).build(reg) as UriLoader).factory.buildFetcher(uri) as a_2
        assertEquals(listOf(ctx.contentResolver, uri), listOf(uf.resolver, uf.uri))
        val w = TaggedWrapper(14)
        assertSame(w.value, (w.build(reg) as UrlLoader).handler)
    }

    @Test
    fun intentSenderResultReachesTheOldestRequestsFragment() = deliversToOldestRequest { TaggedWrapper(it, 0)::c }

    @Test
    fun itemSelectedAsksToolbarListenersUntilOneHandlesIt() {
        val t = Toolbar(ctx)
        val item = fake(MenuItem::class.java)
        val asked = ArrayList<Any?>()
        val w = TaggedWrapper(t.a, 9)
        assertFalse(w.onItemSelected(menu, item))
        listOf(false, true, true).forEach { r -> t.H.c += fake(MenuListener::class.java, asked) { r } }
        assertTrue(w.onItemSelected(menu, item))
        assertEquals(listOf("onMenuItemSelected", item, "onMenuItemSelected", item), asked)
    }

    @Test
    fun modeChangeTellsListenersClosedUnlessThePopupShows() {
        val t = Toolbar(ctx)
        val log = ArrayList<Any?>()
        t.H.c += fake(MenuListener::class.java, log)
        t.a.v = TaggedWrapper(t, 0)
        TaggedWrapper(t.a, 9).onModeChange(menu)
        t.a.u = object : PopupWindow() { override fun isShowing() = true }
        TaggedWrapper(t, 0).onModeChange(menu)
        assertEquals(listOf("onMenuClosed", menu), log)
    }

    @Test
    fun hoverSchedulesTheNextMenusCloseAndExitCancelsIt() {
        val p = CascadingPopup()
        val log = ArrayList<Any?>()
        val m = fake(MenuModel::class.java, log)
        p.shownMenus += listOf(ShownMenu(m), ShownMenu(fake(MenuModel::class.java, log)))
        val entry = fake(MenuEntry::class.java) { if (it == "getItemId") 4 else true }
        val w = TaggedWrapper(p, 0)
        w.onHoverEnter(m, entry)
        w.onHoverExit(m, entry)
        idle(1000)
        assertEquals(emptyList<Any?>(), log)
        w.onHoverEnter(m, entry)
        idle(199)
        assertEquals(2, p.shownMenus.size)
        idle(1)
        assertEquals(listOf("close", "performIdentifierAction", 4, 0), log)
        assertEquals(listOf(m), p.shownMenus.map { it.menu })
    }
}
