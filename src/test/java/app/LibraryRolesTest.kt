package app

import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.result.ActivityResult
import androidx.activity.u_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.G_2
import app.executor.ExecutorFactory
import components.QualifiedKey
import containers.InstanceContainer
import dispatch.ExecutorDispatcher
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import qualifiers.*
import semaphore.*
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

@Suppress("UNCHECKED_CAST")
fun <T> fake(c: Class<T>, log: MutableList<Any?> = ArrayList(), ans: (String) -> Any? = { null }): T =
    Proxy.newProxyInstance(c.classLoader, arrayOf(c)) { p, m, a ->
        when (m.name) {
            "equals" -> p === a[0]
            "hashCode" -> System.identityHashCode(p)
            "toString" -> c.simpleName
            else -> {
                log += m.name; a?.let { log.addAll(it) }
                ans(m.name) ?: when (m.returnType) {
                    java.lang.Boolean.TYPE -> false
                    Integer.TYPE -> 0
                    else -> p.takeIf { m.returnType.isInstance(p) }
                }
            }
        }
    } as T

class Rec : Fragment() {
    val got = ArrayList<Any?>()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        got.addAll(listOf(requestCode, resultCode, data))
    }
}

fun host(f: Fragment? = null): FragmentActivity {
    val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    a.setContentView(FrameLayout(a).apply { id = 7 })
    f?.let { a.supportFragmentManager.beginTransaction().replace(7, it).commit(); idle() }
    return a
}

fun deliversToOldestRequest(deliver: (FragmentManager) -> (ActivityResult) -> Unit) {
    val f = Rec()
    val fm = host(f).supportFragmentManager
    val data = Intent("x")
    fm.C.add(G_2(f.who, 5)); fm.C.add(G_2("gone", 6))
    val d = deliver(fm)
    repeat(3) { d(ActivityResult(-1, data)) }
    assertEquals(listOf(5, -1, data), f.got)
    assertEquals(2, ShadowLog.getLogsForTag("FragmentManager").size)
}

@RunWith(RobolectricTestRunner::class)
class LibraryRolesTest {
    @Test
    fun executorFactoriesWrapTheQualifiedExecutor() {
        val tags = listOf(PrimaryExecutorTag::class.java, SecondaryExecutorTag::class.java,
            TertiaryExecutorTag::class.java, QuaternaryExecutorTag::class.java)
        val ex = tags.map { Executor { r -> r.run() } }
        val c = InstanceContainer(tags.indices.associate { QualifiedKey(tags[it], Executor::class.java) to ex[it] })
        with(ExecutorFactory) { listOf(EXECUTOR_0, EXECUTOR_1, EXECUTOR_2, EXECUTOR_3) }.forEachIndexed { i, f ->
            assertSame(ex[i], (f.create(c) as ExecutorDispatcher).executor)
        }
    }

    @Test
    fun segmentFactoriesLinkTheNewSegmentAfterPrev() {
        val prev = SemaphoreSegment(1, null, 2)
        for (f in listOf(CreateSegmentFunction.instance, CreateSegmentRef.instance)) {
            val s = f(2L, prev)
            assertEquals(listOf(2L, prev, 0), listOf(s.id, s.prev, s.pointers))
        }
    }

    @Test
    fun cancellationReleasesAndTypeNonZeroClearsTheReference() {
        for (type in 0..1) {
            val s = SemaphoreImpl(1, 1).apply { reference = "r" }
            CancellationHandler(s, CancellableContinuationImpl(), type)(CancellationException())
            assertEquals(if (type == 0) "r" else null, s.reference)
            assertThrows(IllegalStateException::class.java) { s.release() }
        }
    }

    @Test
    fun backCallbackIsRegisteredOnlyWhileOneIsEnabled() {
        val a = host()
        val d = a.onBackPressedDispatcher
        val h = a.supportFragmentManager.h
        val log = ArrayList<Any?>()
        d.e = fake(OnBackInvokedDispatcher::class.java, log)
        a.supportFragmentManager.beginTransaction().replace(7, Fragment()).addToBackStack(null).commit()
        idle()
        val reg = listOf("registerOnBackInvokedCallback", 0, d.d)
        val unreg = listOf("unregisterOnBackInvokedCallback", d.d)
        assertEquals(reg, log)
        (d.d as OnBackInvokedCallback).onBackInvoked()
        assertEquals(reg + unreg, log)
        assertFalse(h.a || a.isFinishing)
        d.b()
        assertTrue(a.isFinishing)
        h.a = true
        h.b.filterIsInstance<u_2>().single().cancel()
        h.a = true
        assertEquals(reg + unreg + reg + unreg, log)
        assertTrue(d.b.isEmpty())
    }
}
