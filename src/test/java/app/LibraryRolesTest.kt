/*
 * Shared helpers and tests that check how library classes behave under Robolectric. `fake` builds
 * a dynamic proxy that appends each method name and its arguments to a log list, so tests can
 * compare whole call sequences. `host` returns a set-up activity with a container of id 7 for
 * fragment commits, and `idle` advances the main looper so that commits and posted work actually
 * run. `deliversToOldestRequest` is shared with TaggedWrapperTest. The tests cover executor
 * factories, segment creation, cancellation handlers, and how the back dispatcher registers and
 * unregisters its platform callback as the back stack changes.
 */
package app

import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.window.*
import androidx.activity.result.ActivityResult
import androidx.activity.OnBackPressedCancellable
import androidx.fragment.app.*
import app.executor.ExecutorFactory
import components.QualifiedKey
import containers.InstanceContainer
import dispatch.ExecutorDispatcher
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import qualifiers.*
import semaphore.*
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.*

val ctx get() = RuntimeEnvironment.getApplication()

/**
 * Each call returns a new list, so default arguments never share one log between proxies.
 */
fun calls() = ArrayList<Any?>()

/**
 * idleFor runs only the tasks that fall due within ms of virtual time; with 0 it runs only those
 * already due.
 */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

inline fun <reified T> fake(log: MutableList<Any?> = calls(), noinline ans: (String) -> Any? = { null }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { p, m, a ->
        if (m.name == "equals") return@newProxyInstance p === a[0]
        // equals and toString return before logging, so identity checks and string forms never
        // show up in the log.
        if (m.name == "toString") return@newProxyInstance T::class.java.simpleName
        // a is null for methods without arguments, so only the name is logged; for example,
        // onMenuItemSelected(item) adds "onMenuItemSelected" and then item.
        log += m.name; a?.let { log.addAll(it) }
        // A non-null answer from ans wins. Otherwise a primitive boolean return gives false,
        // because null could not be unboxed, and a return type the proxy itself satisfies gets the
        // proxy back.
        ans(m.name) ?: if (m.returnType == java.lang.Boolean.TYPE) false else p.takeIf { m.returnType.isInstance(p) }
    } as T

/**
 * setup() drives the activity to resumed; the FrameLayout with id 7 is the container every test
 * commits fragments into.
 */
fun host(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    .apply { setContentView(FrameLayout(this).apply { id = 7 }) }

/**
 * deliver turns a FragmentManager into a result callback that is called four times against three
 * launch records. The assertions expect f to get request codes 5 and 8 in order, and two
 * FragmentManager log lines: one for the "gone" record and one for the fourth call, which finds
 * nothing left.
 */
fun deliversToOldestRequest(deliver: (FragmentManager) -> (ActivityResult) -> Unit) {
    val got = ArrayList<List<Any?>>()
    val f = object : Fragment() {
        override fun onActivityResult(r: Int, c: Int, d: Intent?) { got += listOf(r, c, d) }
    }
    val fm = host().supportFragmentManager
    fm.beginTransaction().replace(7, f).commit()
    // The commit is asynchronous; idling adds f before the records refer to its who.
    idle()
    val data = Intent()
    // Records are consumed oldest first: 5 for f, 6 for a who that matches no fragment, then 8 for
    // f again.
    fm.launchedFragments += listOf(LaunchedFragmentInfo(f.who, 5), LaunchedFragmentInfo("gone", 6), LaunchedFragmentInfo(f.who, 8))
    repeat(4) { deliver(fm)(ActivityResult(-1, data)) }
    assertEquals(listOf(listOf(5, -1, data), listOf(8, -1, data)), got)
    assertEquals(2, ShadowLog.getLogsForTag("FragmentManager").size)
}

@RunWith(RobolectricTestRunner::class)
class LibraryRolesTest {
    @Test
    fun executorFactories() {
        val tags = listOf(PrimaryExecutorTag::class, SecondaryExecutorTag::class, TertiaryExecutorTag::class, QuaternaryExecutorTag::class)
        // Each executor returns its own tag, so the four are distinct; associate keeps the tag
        // order, which the assertion relies on.
        val ex = tags.associate { QualifiedKey(it.java, Executor::class.java) to Executor { _ -> it } }
        val made = with(ExecutorFactory) { listOf(EXECUTOR_0, EXECUTOR_1, EXECUTOR_2, EXECUTOR_3) }
        // Factory index n must yield a dispatcher wrapping the executor registered under the n-th
        // tag.
        assertEquals(ex.values.toList(), made.map { (it.create(InstanceContainer(ex)) as ExecutorDispatcher).executor })
    }

    @Test
    fun segmentFactories() {
        val prev = SemaphoreSegment(1, null, 2)
        val made = listOf(CreateSegmentFunction.instance(2L, prev), CreateSegmentRef.instance(2L, prev))
        // Both creation paths must give id 2, the same prev, and 0 pointers.
        assertEquals(listOf(2L, prev, 0, 2L, prev, 0), made.flatMap { listOf(it.id, it.prev, it.pointers) })
    }

    @Test
    fun cancellationReleases() {
        for (type in 0..1) {
            val s = SemaphoreImpl(1, 1).apply { reference = "r" }
            CancellationHandler(s, CancellableContinuationImpl(), type)(CancellationException())
            // Handler type 0 leaves reference in place and type 1 clears it; in both cases a later
            // release() throws.
            assertEquals(if (type == 0) "r" else null, s.reference)
            assertThrows(IllegalStateException::class.java) { s.release() }
        }
    }

    @Test
    fun backDispatcher() {
        val a = host()
        val d = a.onBackPressedDispatcher
        val h = a.supportFragmentManager.onBackPressedCallback
        val log = calls()
        // The platform dispatcher is replaced by a logging proxy, so registrations become visible
        // as log entries.
        d.invokedDispatcher = fake<OnBackInvokedDispatcher>(log)
        // A back stack entry enables the fragment manager's callback, which makes the dispatcher
        // register its callback with priority 0.
        h.fragmentManager.beginTransaction().replace(7, Fragment()).addToBackStack(null).commit()
        idle()
        val reg = listOf("registerOnBackInvokedCallback", 0, d.onBackInvokedCallback)
        val unreg = listOf("unregisterOnBackInvokedCallback", d.onBackInvokedCallback)
        assertEquals(reg, log)
        val gesture = d.onBackInvokedCallback as OnBackAnimationCallback
        val event = BackEvent(0f, 0f, 0.5f, BackEvent.EDGE_LEFT)
        gesture.onBackStarted(event)
        gesture.onBackProgressed(event)
        gesture.onBackCancelled()
        // Start, progress and cancel of a gesture leave the registration unchanged.
        assertEquals(reg, log)
        (d.onBackInvokedCallback as OnBackInvokedCallback).onBackInvoked()
        // Invoking back pops the only entry; with no enabled callback left, the dispatcher
        // unregisters.
        assertEquals(reg + unreg, log)
        assertFalse(a.isFinishing)
        d.onBackPressed()
        // With nothing enabled, onBackPressed falls through to finishing the activity.
        assertTrue(a.isFinishing)
        h.isEnabled = true
        h.cancellables.filterIsInstance<OnBackPressedCancellable>().single().cancel()
        h.isEnabled = true
        // Enabling registers again and cancel unregisters; enabling after cancel adds nothing, so
        // the log ends with exactly two pairs.
        assertEquals(reg + unreg + reg + unreg, log)
    }
}
