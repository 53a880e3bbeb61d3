/*
 * Builds HeartbeatStore from different constructor arguments and checks what each choice does:
 * heartbeat dates in shared preferences, token refresh backoff, payloads, key digests, encoding,
 * one-time failure, loaders and jobs, menus and Block Store. Each test makes its own store.
 */
package app

import android.content.*
import android.net.Uri
import android.os.*
import android.view.*
import app.heartbeat.HeartbeatStore
import appcompat.CompatDelegate
import blockstore.*
import blockstoreapi.BlockstoreRequest
import com.bumptech.glide.load.data.LocalUriFetcher
import com.google.android.gms.common.api.internal.BackgroundDetector
import com.google.android.gms.tasks.TaskCompletionSource
import concurrent.ResolvableTask
import engine.*
import firebase.*
import futures.FailureValue
import loaders.*
import menu.*
import menuview.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import pools.BytePool
import refresh.RefreshTask
import tokens.TokenRefresher
import java.io.*
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class HeartbeatStoreTest {
    data class Req(val k: Int) : BlockstoreRequest

    @Test
    fun recordHeartbeat() {
        val s = HeartbeatStore(ctx, "t")
        val p = s.target as SharedPreferences
        // Times 0 and 1000 ms both format to 1970-01-01, so the date is kept once.
        s.recordHeartbeat("a", 0); s.recordHeartbeat("a", 1000)
        assertEquals(setOf("1970-01-01"), p.getStringSet("a", null))
        // The date recorded for "b" moves to "b", and "a", left empty, is removed.
        s.recordHeartbeat("b", 2000)
        assertEquals(listOf("b", false), listOf(s.findKeyForValue("1970-01-01"), p.contains("a")))
        for (i in 1..29) s.recordHeartbeat("a", i * 86_400_000L)
        // The oldest date, held by "b", is dropped, leaving 29 dates under "a" and fire-count 29.
        assertEquals(listOf<Any>(29, 0, 29L), listOf(p.getStringSet("a", null)!!.size, p.getStringSet("b", null)!!.size, p.getLong("fire-count", 0)))
    }

    @Test
    fun collectAndCleanUpHeartbeats() {
        val s = HeartbeatStore(ctx, "t")
        val p = s.target as SharedPreferences
        val now = System.currentTimeMillis()
        val today = s.formatDate(now)
        s.addEntry("a", today); s.addEntry("a", "2000-01-01"); s.addEntry("b", "2000-01-02")
        // Only past dates are collected, so "a" reports 2000-01-01 without today.
        val past = s.collectPastHeartbeats().associate { it.userAgent to it.dates }
        assertEquals(mapOf("a" to listOf("2000-01-01"), "b" to listOf("2000-01-02")), past)
        // Collecting also stamps fire-global with a time no earlier than now.
        assertTrue(p.getLong("fire-global", 0) >= now)
        s.cleanUpOldHeartbeats()
        // Only today's date under "a" survives, and fire-count becomes 1.
        assertEquals(mapOf("a" to setOf(today), "fire-count" to 1L), p.all - "fire-global")
    }

    @Test
    fun refreshFailureBacksOff() {
        var runs = 0
        val m = TokenRefresher().apply { handler = Handler(Looper.getMainLooper()); refreshRunnable = Runnable { runs++ } }
        val s = HeartbeatStore(RefreshTask(m, "app"), 0)
        val n = NetworkException("n")
        s.onFailure(IllegalStateException()); s.onFailure(n)
        // After both failures nothing runs within 29,999 ms and one run follows 1 ms later, so the
        // retry is due 30 s on.
        assertEquals(listOf(0, 1), listOf(29_999L, 1L).map { idle(it); runs })
        val seen = (1..6).map { s.onFailure(n); m.refreshDelaySeconds }
        // Each further network failure doubles the delay from 30 s until it stays at 960 s.
        assertEquals(listOf(60L, 120L, 240L, 480L, 960L, 960L), seen)
        assertEquals(960e3, (m.nextRefreshTimeMillis - System.currentTimeMillis()).toDouble(), 5e3)
        m.refreshDelaySeconds = 45
        s.onFailure(n)
        // From 45 s the next failure gives 30 s rather than 90 s.
        assertEquals(30L, m.refreshDelaySeconds)
    }

    @Test
    fun appInstanceSetsUpRefresher() {
        // An AppInstance store yields a TokenRefresher on a thread named TokenRefresher, running a
        // RefreshTask for "app".
        val m = HeartbeatStore(AppInstance(ctx, "app")).target as TokenRefresher
        val t = m.refreshRunnable as RefreshTask
        assertEquals(listOf("TokenRefresher", m, "app"), listOf(m.handler.looper.thread.name, t.owner, t.appName))
        // With a refresh an hour ahead, hiding the UI removes the pending task and resuming an
        // activity posts it again.
        m.nextRefreshTimeMillis = System.currentTimeMillis() + 3_600_000
        BackgroundDetector.instance.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        assertFalse(m.handler.hasCallbacks(t))
        BackgroundDetector.instance.onActivityResumed(host())
        assertTrue(m.handler.hasCallbacks(t))
        m.handler.looper.quit()
    }

    @Test
    fun clipBuilderMakesPayload() {
        val clip = ClipData.newPlainText("l", "t")
        val uri = Uri.parse("https://x/")
        val extras = Bundle()
        // The built payload's source reports the clip, flag and source 1, and its ContentInfo
        // keeps the link Uri and extras.
        val src = HeartbeatStore(clip, 1).apply { setFlags(1); setLinkUri(uri); setExtras(extras) }.build().source
        val info = src.getWrapped()
        assertEquals(listOf(clip, 1, 1, uri, extras), listOf(src.getClip(), src.getFlags(), src.getSource(), info.linkUri, info.extras))
    }

    @Test
    fun updateDigestsKeyAndLong() {
        val key = byteArrayOf(1, 2)
        val md = MessageDigest.getInstance("MD5")
        // Each update adds the key bytes, then the value as 8 big-endian bytes, so 258 contributes
        // 0,0,0,0,0,0,1,2.
        HeartbeatStore(21).apply { update(key, 258L, md); update(key, 7L, md) }
        val long = { v: Long -> ByteBuffer.allocate(8).putLong(v).array() }
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(key + long(258) + key + long(7)), md.digest())
    }

    @Test
    fun encodeCopiesStream() {
        val pool = BytePool()
        val buf = ByteArray(65536).also { pool.put(it) }
        val file = File(ctx.cacheDir, "e")
        val s = HeartbeatStore(pool, 0)
        assertTrue(s.encode(ByteArrayInputStream(byteArrayOf(5, 6)), file, null))
        // buf[0] is 5, so the pooled array carried the copy while the file holds 5, 6.
        assertEquals("[5, 6, 5]", "${file.readBytes().toList() + buf[0]}")
        assertFalse(s.encode(ByteArrayInputStream(byteArrayOf(1)), ctx.cacheDir, null))
    }

    @Test
    fun setExceptionFailsOnce() {
        val t = ResolvableTask()
        val e = IOException()
        // The second failure is ignored: the value keeps the first exception.
        HeartbeatStore(t, 0).apply { setException(e); setException(IOException()) }
        assertSame(e, (t.value as FailureValue).exception)
    }

    @Test
    fun loadersJobAndFetcher() {
        val reg = LoaderRegistry()
        // Kind 15 builds a CachingLoader over the store's own cache, 16 a ResourceLoader over
        // PassThroughLoader, 17 a resolver-backed UriLoader.
        val cache = HeartbeatStore(15)
        assertSame(cache.target, (cache.build(reg) as CachingLoader).cache)
        val r = HeartbeatStore(ctx.resources, 16).build(reg) as ResourceLoader
        val f = (HeartbeatStore(ctx.contentResolver, 17).build(reg) as UriLoader).factory.buildFetcher(Uri.EMPTY) as LocalUriFetcher
        assertEquals(listOf(ctx.resources, PassThroughLoader.INSTANCE, Uri.EMPTY, ctx.contentResolver), listOf(r.resources, r.delegate, f.uri, f.resolver))
        val x = List(7) { i -> Executor { i } }
        val j = HeartbeatStore(LoadJobFactory(x[0], x[1], x[2], x[3], x[4], x[5], x[6]), 0).create() as LoadJob
        assertEquals(x, j.run { listOf(diskCacheExecutor, sourceExecutor, unlimitedSourceExecutor, animationExecutor, jobListener, resourceListener, pool) })
    }

    @Test
    fun activityResultToOldestRequest() = deliversToOldestRequest { HeartbeatStore(it, 0)::onActivityResult }

    @Test
    fun menuCallbacks() {
        val log = calls()
        val w = host().window.apply { callback = fake<Window.Callback>(log) }
        val menu = fake<MenuModel>()
        // Closing reports onPanelClosed and opening reports onMenuOpened, both with feature 108,
        // and opening returns true.
        val d = HeartbeatStore(CompatDelegate(w), 8)
        d.onCloseMenu(menu, true)
        log += d.onOpenSubMenu(menu)
        assertEquals(listOf("onPanelClosed", 108, menu, "onMenuOpened", 108, menu, true), log)
        log.clear()
        val root = fake<MenuModel>(log)
        val sub = fake<SubMenuModel> { if (it == "getParentMenu") root else fake<MenuItem>() }
        val s = HeartbeatStore(MenuPresenterBase().apply { this.menu = menu; callback = fake<MenuViewCallback>(log) { true } }, 5)
        // Closing a submenu logs rootMenu and close(false) before the callback's onCloseMenu(sub,
        // true).
        s.onCloseMenu(sub, true)
        // The presenter's own menu gives false without the callback, while the submenu returns the
        // callback's true.
        log += s.onOpenSubMenu(menu); log += s.onOpenSubMenu(sub)
        assertEquals(listOf("rootMenu", "close", false, "onCloseMenu", sub, true, false, "onOpenSubMenu", sub, true), log)
    }

    @Test
    fun blockstoreAccept() {
        val svc = BlockstoreServiceProxy()
        val src = TaskCompletionSource<Any?>()
        // accept sends Req(1) under transaction code 4, and the proxy's immediate answer completes
        // the task.
        HeartbeatStore(Req(1), 0).accept(BlockstoreClient(svc), src)
        assertEquals(listOf(listOf(4 to Req(1)), true), listOf(svc.requests, src.task.isSuccessful))
    }
}
