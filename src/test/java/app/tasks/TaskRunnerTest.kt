/*
 * Robolectric tests of TaskRunner grouped by kind. Each test builds the target a kind expects,
 * runs TaskRunner(target, kind) and checks the effect, collecting results in ran for one
 * assertion.
 */
package app.tasks

import android.os.Handler
import android.os.Looper.getMainLooper
import android.view.Menu
import android.webkit.WebView
import com.applovin.impl.communicator.*
import com.applovin.impl.mediation.ads.*
import com.applovin.impl.sdk.*
import com.applovin.mediation.nativeAds.adPlacer.*
import com.inmobi.ads.*
import com.inmobi.media.*
import com.unity3d.services.ads.operation.load.*
import com.unity3d.services.ads.operation.show.*
import com.unity3d.services.banners.view.*
import core.*
import gc.GarbageCollector
import health.*
import instances.*
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.*
import messaging.MessageChannel
import metadata.MarkedReference
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import runnables.QueuedTask
import scheduling.OperationScheduler
import scheduling.OperationScheduler.TimerKind.GARBAGE_COLLECTION
import shared.*
import widgets.Panel

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val ran = ArrayList<Any?>()

    /**
     * run is called directly on the test thread, so any synchronous effect can be asserted right
     * after.
     */
    private fun run(target: Any?, kind: Int) = TaskRunner(target, kind).run()

    class MenuActivity : androidx.activity.f_2() {
        var menus = 0
        // Counts calls, and returning true keeps the menu shown.
        override fun onCreateOptionsMenu(menu: Menu) = ++menus > 0
    }

    @Test fun kinds0And1() {
        val host = TaskQueueHost()
        host.pendingTasks += listOf(QueuedTask { ran += 1 }, QueuedTask { ran += 2 })
        run(host, 0)
        host.pendingTasks += QueuedTask { ran += 3 }
        host.blocker = 0
        // Tasks 1 and 2 ran in order on the first run; task 3 was added, but blocker is now 0, so
        // it must not run.
        run(host, 0)
        for (finished in listOf(false, true)) {
            val entry = ProgressTracker.Entry().also { it.finished = finished }
            val tracker = ProgressTracker().also { it.handle = ProgressTracker.Handle(entry); it.activeTask = 0 }
            run(tracker, 1)
            ran.add(listOf(entry.cancelled, tracker.activeTask))
        }
        // An unfinished entry is cancelled and a finished one is not, and activeTask ends null in
        // both cases.
        assertEquals(listOf(1, 2, listOf(true, null), listOf(false, null)), ran)
    }

    @Test fun kinds2And5And7And9() {
        val webView = WebView(context)
        // The dispatcher runs tasks inline, so kind 2 reloads the WebView once before the
        // assertion.
        run(WebViewDelegate.Listener(WebViewDelegate(webView) { it.run() }), 2)
        val monitor = HealthMonitor().also { it.pendingChecks = 1 }
        // With one check pending, kind 5 leaves status null; after the count drops to 0, it sets
        // Healthy.
        run(monitor, 5)
        ran += monitor.status
        monitor.pendingChecks = 0
        run(monitor, 5)
        // The panel is measured and laid out first, so isLayoutRequested starts false and only
        // kind 9 can set it.
        val panel = Panel(context).apply { measure(0, 0); layout(0, 0, 1, 1) }
        run(panel.Refresher(), 9)
        assertEquals(listOf(null, 1, HealthStatus.Healthy, true), ran + shadowOf(webView).reloadInvocations + monitor.status + panel.isLayoutRequested)
        for (thrown in listOf(OutOfMemoryError(), Exception())) {
            // Kind 7 always throws a new throwable whose cause is the one given; for the
            // OutOfMemoryError the new one is also an OutOfMemoryError, and for the Exception it
            // is not.
            val error = assertThrows(Throwable::class.java) { run(thrown, 7) }
            assertEquals(listOf(thrown is Error, thrown), listOf(error is OutOfMemoryError, error.cause))
        }
    }

    @Test fun kinds10To12AndAdKinds() {
        val activity = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        val menus = activity.menus
        // Kind 10 leads to one more onCreateOptionsMenu call, counted after the main looper is
        // idled.
        run(activity, 10)
        shadowOf(getMainLooper()).idle()
        assertEquals(menus + 1, activity.menus)
        val holder = androidx.activity.f_2.j_2().also { it.b = Runnable { ran += 11 } }
        val reporter = androidx.activity.g_2 { ran += 12 }
        // Each target is run twice, yet 11 and 12 appear once each, so kinds 11 and 12 act only on
        // the first run.
        repeat(2) { run(holder, 11); run(reporter, 12) }
        assertEquals(listOf(11, 12), ran)

        val ads = listOf(
            CommunicatorMessageImpl(), MaxAdViewImpl(), MaxFullscreenAdImpl.b_2(), b_2(), d_2(), l_2(), com.applovin.impl.sdk.network.b_2(),
            MaxAdPlacer(), LoadOperationState(), ShowOperationState(), ScarBannerContainer(), InMobiAudio(), C1_2(), Ca(), E1_2()
        )
        // Pairs kinds 13 to 23, 25, 27, 28 and 29 with the fifteen targets in order; after one
        // run, each target's getCalls must read 1.
        for ((kind, target) in ((13..23) + listOf(25, 27, 28, 29)).zip(ads)) {
            run(target, kind)
            assertEquals(1, target.javaClass.getMethod("getCalls").invoke(target))
        }
    }

    @Test fun kind24WritesAMarkedValueOnce() {
        val preferences = context.getSharedPreferences("marked", 0)
        val reference = MarkedReference("key", MarkedReference.Store(preferences))
        // The value is still unmarked, so this run must write nothing.
        run(reference, 24)
        ran.add(preferences.all.keys)
        reference.markedValue.set("value", true)
        // Once marked, kind 24 writes the value under key and clears the mark.
        run(reference, 24)
        assertEquals(listOf(emptySet<String>(), mapOf("key" to "value"), false), ran + preferences.all + reference.markedValue.isMarked)
    }

    @Test fun kinds8And4OnTheScheduler() {
        val queue = OperationScheduler()
        val done = CountDownLatch(1)
        // The 1 ms task checks that it runs on the scheduler's own thread; the latch waits up to 5
        // seconds.
        queue.enqueueAfterDelay(GARBAGE_COLLECTION, 1) { queue.verifyThread(); done.countDown() }
        assertTrue(done.await(5, SECONDS))

        val persistence = GarbageCollector.Persistence()
        persistence.entries += mapOf("kept" to 1, "dropped" to 2)
        persistence.referenced += "kept"
        val scheduler = GarbageCollector.Scheduler(GarbageCollector(), persistence, queue)
        // Kind 4 collects at once, leaving only the referenced key, and marks the scheduler
        // started.
        run(scheduler, 4)
        assertEquals(listOf(setOf("kept"), true), listOf(persistence.entries.keys, scheduler.started))
        // The next pass is scheduled about collectDelay ahead; 5000 ms of slack allows for the
        // time already spent.
        assertTrue(scheduler.pendingTask!!.handle!!.getDelay(MILLISECONDS) > GarbageCollector.collectDelay - 5000)
    }

    @Test fun kinds3And6TimeTheConnectionOut() {
        val timer = ConnectivityTimer(OperationScheduler())
        // Kind 3 triggers the holder's watcher, so a timeout must now be pending.
        run(ConnectionHolder(timer), 3)
        assertNotNull(timer.timeout)
        run(timer, 6)
        assertEquals(
            listOf(null, ConnectionState.OFFLINE, "Backend didn't respond within 10 seconds\n"),
            listOf(timer.timeout, timer.state, "${timer.logText}")
        )
        // A second kind 6, with no timeout left, fails with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { run(timer, 6) }
    }

    @Test fun kind26DrainsReleasedReferencesAndReposts() {
        // Records the channel name's last segment with the decoded message, then answers an error
        // list whose details are null.
        val messenger = MessageChannel.Messenger { channel, message, reply ->
            ran += channel.substringAfterLast('.') to InstanceApi.codec.decode(message)
            reply(InstanceApi.codec.encode(listOf("gone", "unknown", null)))
        }
        val handler = Handler(getMainLooper())
        val cleaner = ReferenceCleaner(ReferenceCleaner.Listener(InstanceApi(messenger)), handler, 100)
        val reference = WeakReference(Any(), cleaner.referenceQueue)
        cleaner.identifiers[reference] = 7L
        cleaner.instances[7L] = reference
        cleaner.strongInstances[7L] = 0
        // Puts the reference on its queue at once, without waiting for garbage collection.
        reference.enqueue()
        // Advancing 100 ms runs the first cleanup, which sends removeStrongReference with [7],
        // logs the error answer and empties all three maps.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf("removeStrongReference" to listOf(7L)), ran)
        assertEquals("Failed to remove the strong reference of 7: gone: unknown (null)", ShadowLog.getLogsForTag("ReferenceRemoval").single().msg)
        assertTrue(cleaner.identifiers.isEmpty() && cleaner.instances.isEmpty() && cleaner.strongInstances.isEmpty())
        // The cleanup task has reposted itself for the next interval.
        assertTrue(handler.hasCallbacks(cleaner.cleanupTask))
    }
}
