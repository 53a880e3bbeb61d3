package app

import android.app.Activity
import android.content.*
import android.net.Uri
import android.os.*
import android.view.*
import app.heartbeat.HeartbeatStore
import appcompat.CompatDelegate
import blockstore.*
import blockstoreapi.BlockstoreRequest
import com.bumptech.glide.load.data.n_2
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pools.BytePool
import refresh.RefreshTask
import tokens.TokenRefresher
import java.io.*
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.concurrent.Executor
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class HeartbeatStoreTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val day = 86_400_000L

    data class Req(val k: String) : BlockstoreRequest

    @Test
    fun recordHeartbeatKeepsADayOnceAndDropsTheOldestAtThirty() {
        val s = HeartbeatStore(ctx, "t")
        val p = s.target as SharedPreferences
        s.recordHeartbeat("a", 0)
        s.recordHeartbeat("a", 1000)
        assertEquals(setOf("1970-01-01"), p.getStringSet("a", null))
        s.recordHeartbeat("b", 2000)
        assertEquals("b", s.findKeyForValue("1970-01-01"))
        assertFalse(p.contains("a"))
        for (i in 1..29) s.recordHeartbeat("a", i * day)
        assertEquals(listOf(29, 0, 29), listOf(p.getStringSet("a", null)!!.size, p.getStringSet("b", null)!!.size, p.getLong("fire-count", 0).toInt()))
        assertNull(s.findKeyForValue("1970-01-01"))
    }

    @Test
    fun collectsPastDaysThenKeepsOnlyToday() {
        val s = HeartbeatStore(ctx, "t")
        val p = s.target as SharedPreferences
        val now = System.currentTimeMillis()
        val today = s.formatDate(now)
        s.addEntry("a", today); s.addEntry("a", "2000-01-01"); s.addEntry("b", "2000-01-02"); s.addEntry("c", "2000-01-03")
        s.removeValue("2000-01-03")
        val past = s.collectPastHeartbeats().associate { it.userAgent to it.dates }
        assertEquals(mapOf("a" to listOf("2000-01-01"), "b" to listOf("2000-01-02")), past)
        assertTrue(p.getLong("fire-global", 0) >= now)
        s.cleanUpOldHeartbeats()
        assertEquals(mapOf("a" to setOf(today), "fire-count" to 1L, "fire-global" to p.getLong("fire-global", 0)), p.all)
    }

    @Test
    fun refreshFailureBacksOffAndPostsTheRefresh() {
        val m = TokenRefresher()
        var runs = 0
        m.handler = Handler(Looper.getMainLooper())
        m.refreshRunnable = Runnable { runs++ }
        val s = HeartbeatStore(RefreshTask(m, "app"), 0)
        s.onFailure(IllegalStateException())
        s.onFailure(NetworkException("n"))
        idle(29_999)
        assertEquals(listOf(0L, 30L), listOf(runs.toLong(), m.refreshDelaySeconds))
        idle(1)
        assertEquals(1, runs)
        val seen = (1..6).map { s.onFailure(NetworkException("n")); m.refreshDelaySeconds }
        assertEquals(listOf(60L, 120L, 240L, 480L, 960L, 960L), seen)
        assertTrue(abs(m.nextRefreshTimeMillis - System.currentTimeMillis() - 960_000) < 5000)
        m.refreshDelaySeconds = 45
        s.onFailure(NetworkException("n"))
        assertEquals(30L, m.refreshDelaySeconds)
    }

    @Test
    fun appInstanceSetsUpTheTokenRefresher() {
        val m = HeartbeatStore(AppInstance(ctx, "app")).target as TokenRefresher
        val task = m.refreshRunnable as RefreshTask
        assertEquals(listOf("TokenRefresher", m, "app"), listOf(m.handler.looper.thread.name, task.owner, task.appName))
        m.nextRefreshTimeMillis = System.currentTimeMillis() + 3_600_000
        BackgroundDetector.e.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        assertFalse(m.handler.hasCallbacks(task))
        BackgroundDetector.e.onActivityResumed(Robolectric.buildActivity(Activity::class.java).get())
        assertTrue(m.handler.hasCallbacks(task))
        m.handler.looper.quit()
    }

    @Test
    fun clipBuilderMakesAContentPayload() {
        val clip = ClipData.newPlainText("l", "t")
        val uri = Uri.parse("https://x/")
        val extras = Bundle()
        val b = HeartbeatStore(clip, ContentInfo.SOURCE_CLIPBOARD)
        b.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT); b.setLinkUri(uri); b.setExtras(extras)
        val src = b.build().source
        val info = src.getWrapped()
        assertEquals(listOf(clip, 1, 1, uri, extras), listOf(src.getClip(), src.getFlags(), src.getSource(), info.linkUri, info.extras))
        assertEquals("ContentInfoCompat{$info}", src.toString())
    }

    @Test
    fun updateDigestsTheBufferThenTheLong() {
        val key = byteArrayOf(1, 2)
        val md = MessageDigest.getInstance("SHA-256")
        val s = HeartbeatStore(21)
        s.update(key, 258L, md); s.update(key, 7L, md)
        val long = { v: Long -> ByteBuffer.allocate(8).putLong(v).array() }
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(key + long(258) + key + long(7)), md.digest())
    }

    @Test
    fun encodeCopiesTheStreamThroughThePool() {
        val pool = BytePool()
        val buf = ByteArray(65536).also { pool.put(it) }
        val file = File.createTempFile("enc", null).apply { deleteOnExit() }
        val s = HeartbeatStore(pool, 0)
        assertTrue(s.encode(ByteArrayInputStream(byteArrayOf(5, 6)), file, null))
        assertEquals("[5, 6, 5]", "${file.readBytes().toList() + buf[0]}")
        assertSame(buf, pool.get(ByteArray::class.java, 1))
        assertFalse(s.encode(ByteArrayInputStream(byteArrayOf(1)), file.parentFile, null))
    }

    @Test
    fun setExceptionFailsTheTaskOnce() {
        val t = ResolvableTask()
        val e = IOException()
        HeartbeatStore(t, 0).setException(e)
        HeartbeatStore(t, 0).setException(IOException())
        assertSame(e, (t.value as FailureValue).exception)
    }

    @Test
    fun loadersJobAndFetcherOfKinds() {
        val reg = LoaderRegistry()
        val cache = HeartbeatStore(15)
        assertSame(cache.target, (cache.build(reg) as CachingLoader).cache)
        val rl = HeartbeatStore(ctx.resources, 16).build(reg) as ResourceLoader
        assertEquals(listOf(ctx.resources, PassThroughLoader.INSTANCE), listOf(rl.resources, rl.delegate))
        val u = Uri.parse("content://x/1")
        val f = (HeartbeatStore(ctx.contentResolver, 17).build(reg) as UriLoader).factory.buildFetcher(u) as n_2
        assertEquals(listOf(u, ctx.contentResolver), listOf(f.uri, f.resolver))
        val ex = List(4) { Executor {} }
        val job = HeartbeatStore(LoadJobFactory(ex[0], ex[1], ex[2], ex[3], "j", "r", "p"), 0).create() as LoadJob
        assertEquals(ex + listOf("j", "r", "p"), with(job) {
            listOf(diskCacheExecutor, sourceExecutor, unlimitedSourceExecutor, animationExecutor, jobListener, resourceListener, pool)
        })
    }

    @Test
    fun activityResultReachesTheOldestRequestsFragment() = deliversToOldestRequest { HeartbeatStore(it, 0)::onActivityResult }

    @Test
    fun menuCallbacksOfTheDelegateAndPresenterKinds() {
        val w = Robolectric.buildActivity(Activity::class.java).get().window
        val log = ArrayList<Any?>()
        w.callback = fake(Window.Callback::class.java, log)
        val menu = fake(MenuModel::class.java)
        val d = HeartbeatStore(CompatDelegate(w), 8)
        d.onCloseMenu(menu, true)
        assertTrue(d.onOpenSubMenu(menu))
        assertEquals(listOf("onPanelClosed", 108, menu, "onMenuOpened", 108, menu), log)
        log.clear()
        val root = fake(MenuModel::class.java, log)
        val sub = fake(SubMenuModel::class.java) { if (it == "getParentMenu") root else fake(MenuItem::class.java) }
        val p = MenuPresenterBase().apply { this.menu = menu; callback = fake(MenuViewCallback::class.java, log) { true } }
        val s = HeartbeatStore(p, 5)
        s.onCloseMenu(sub, true)
        assertEquals(listOf(false, true), listOf(s.onOpenSubMenu(menu), s.onOpenSubMenu(sub)))
        assertEquals(listOf("rootMenu", "close", false, "onCloseMenu", sub, true, "onOpenSubMenu", sub), log)
    }

    @Test
    fun blockstoreAcceptSendsTheRequestAndCompletesTheTask() {
        val svc = BlockstoreServiceProxy()
        val src = TaskCompletionSource<Any?>()
        HeartbeatStore(Req("k"), 0).accept(BlockstoreClient(svc), src)
        assertEquals(listOf(4 to Req("k")), svc.requests)
        assertTrue(src.task.isSuccessful)
    }
}
