/*
 * Picks one of many small actions by its kind number, and each action casts target to the type it
 * needs, so a mismatched target and kind fails with ClassCastException when run. A few kinds hold
 * real logic: 0 drains a task queue, 4 runs a garbage-collection transaction and reschedules
 * itself, 6 handles a connectivity timeout, 7 rethrows a failure, and 24 persists a marked value.
 * Kind 26 also removes collected weak references and then reposts itself through a handler. Most
 * other kinds only forward to one method of the target's class, and every kind above 28 goes to
 * E1_2.a.
 */
package app.tasks

import shared.ProgressTracker
import shared.WebViewDelegate

import checks.Preconditions

import core.ConnectionState
import core.ConnectionHolder

import health.ConnectivityTimer
import health.HealthMonitor
import health.HealthStatus

import gc.GarbageCollector

import scheduling.OperationScheduler

import widgets.Panel

import metadata.MarkedReference

import instances.InstanceApi
import instances.ReferenceCleaner
import instances.ReferenceRemoval

import messaging.MessageChannel

import wrap.Wrappers

import callbacks.SwitchReply
import callbacks.SwitchTask

import com.applovin.impl.communicator.CommunicatorMessageImpl
import com.applovin.impl.communicator.MessagingServiceImpl
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer
import com.inmobi.ads.InMobiAudio
import com.inmobi.media.C1_2
import com.inmobi.media.Ca
import com.inmobi.media.E1_2
import com.unity3d.services.ads.operation.load.LoadModuleDecoratorTimeout
import com.unity3d.services.ads.operation.load.LoadOperationState
import com.unity3d.services.ads.operation.show.ShowOperationState
import com.unity3d.services.banners.view.ScarBannerContainer

import java.lang.ref.WeakReference

// Runs one of several small tasks against target, chosen by kind.
class TaskRunner(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val host = target as TaskQueueHost
                val queue = host.pendingTasks
                // Runs the head task before removing it and rechecks blocker on every pass. A task
                // that sets a blocker stops the drain and leaves later tasks queued. A task that
                // throws stays at the head.
                while (!queue.isEmpty() && host.blocker == null) {
                    queue[0].action.run()
                    queue.removeAt(0)
                }
            }
            1 -> {
                val tracker = target as ProgressTracker
                // The pending task is cancelled only when its entry is neither cancelled nor
                // finished. activeTask is cleared whether or not a handle existed.
                tracker.handle?.let { task ->
                    val parent = task.entry
                    if (!parent.cancelled && !parent.finished) {
                        task.cancel()
                    }
                }
                tracker.activeTask = null
            }
            2 -> {
                val delegate = (target as WebViewDelegate.Listener).outer
                // Each run creates a new inner Task of the outer delegate and hands it to that
                // delegate's dispatcher.
                delegate.dispatcher.dispatch(delegate.Task())
            }
            3 -> (target as ConnectionHolder).watcher.trigger()
            4 -> {
                val scheduler = target as GarbageCollector.Scheduler
                val persistence = scheduler.persistence
                val collector = scheduler.outer
                // Collection runs inside a named transaction. A new kind-4 runner is then enqueued
                // after collectDelay, so each run schedules the next one and keeps its handle in
                // pendingTask.
                persistence.runner.runTransaction("Collect garbage", SwitchTask(4, persistence, collector))
                scheduler.started = true
                scheduler.pendingTask = scheduler.queue.enqueueAfterDelay(
                    OperationScheduler.TimerKind.GARBAGE_COLLECTION,
                    GarbageCollector.collectDelay,
                    TaskRunner(scheduler, 4)
                )
            }
            5 -> {
                val monitor = target as HealthMonitor
                // Status changes to Healthy only when isReady is true; otherwise it is left as it
                // was.
                if (monitor.isReady()) {
                    monitor.status = HealthStatus.Healthy
                }
            }
            6 -> {
                val timer = target as ConnectivityTimer
                // The timeout is cleared first. checkState then throws if the state has already
                // left UNKNOWN. Only when it is still UNKNOWN does the timer log and switch to
                // OFFLINE.
                timer.timeout = null
                Preconditions.checkState(
                    timer.state == ConnectionState.UNKNOWN,
                    "Timer should be canceled if we transitioned to a different state."
                )
                timer.log("Backend didn't respond within 10 seconds\n")
                timer.updateState(ConnectionState.OFFLINE)
            }
            7 -> {
                // This kind always throws. An OutOfMemoryError is rewrapped as a new
                // OutOfMemoryError with the original as its cause, so it remains an Error. Any
                // other throwable becomes a RuntimeException.
                val th = target as Throwable
                if (th is OutOfMemoryError) {
                    val outOfMemory = OutOfMemoryError(
                        "Firestore (25.1.4) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data."
                    )
                    outOfMemory.initCause(th)
                    throw outOfMemory
                }
                throw RuntimeException(
                    "Internal error in Cloud Firestore (25.1.4).", th
                )
            }
            8 -> {
                val delayedTask = target as OperationScheduler.DelayedTask
                val scheduler = delayedTask.outer
                // The task must be on the scheduler's thread. Clearing the handle before running
                // means a task whose handle is already null is skipped, so the task cannot run
                // twice.
                scheduler.verifyThread()
                if (delayedTask.handle != null) {
                    delayedTask.clearHandle()
                    delayedTask.task.run()
                }
            }
            9 -> (target as Panel.Refresher).refresh()
            10 -> (target as androidx.activity.f_2).invalidateMenu()
            11 -> {
                val holder = target as androidx.activity.f_2.j_2
                // The stored runnable runs once and the slot is then cleared. Running kind 11
                // again does nothing until b is set again.
                val runnable = holder.b
                if (runnable != null) {
                    runnable.run()
                    holder.b = null
                }
            }
            12 -> androidx.activity.g_2.a(target as androidx.activity.g_2)
            13 -> MessagingServiceImpl.d(target as CommunicatorMessageImpl)
            14 -> MaxAdViewImpl.n(target as MaxAdViewImpl)
            15 -> MaxFullscreenAdImpl.b_2.d(target as MaxFullscreenAdImpl.b_2)
            16 -> com.applovin.impl.sdk.b_2.a(target as com.applovin.impl.sdk.b_2)
            17 -> com.applovin.impl.sdk.d_2.d(target as com.applovin.impl.sdk.d_2)
            18 -> com.applovin.impl.sdk.l_2.b(target as com.applovin.impl.sdk.l_2)
            19 -> com.applovin.impl.sdk.network.b_2.d(target as com.applovin.impl.sdk.network.b_2)
            20 -> MaxAdPlacer.c(target as MaxAdPlacer)
            21 -> LoadModuleDecoratorTimeout.a(target as LoadOperationState)
            22 -> ShowOperationState.a(target as ShowOperationState)
            23 -> ScarBannerContainer.a(target as ScarBannerContainer)
            24 -> {
                val reference = target as MarkedReference
                var nothingToWrite = false
                var value: String? = null
                // Under the lock on markedValue, a marked value is read and its mark cleared in
                // one step, so each change is written once even with concurrent runs. The write
                // itself happens outside the lock. A marked null value is still written.
                synchronized(reference.markedValue) {
                    if (reference.markedValue.isMarked()) {
                        value = reference.markedValue.getReference()
                        reference.markedValue.set(value, false)
                    } else {
                        value = null
                        nothingToWrite = true
                    }
                }
                if (!nothingToWrite) {
                    reference.store.write(reference.key, value)
                }
            }
            25 -> InMobiAudio.a(target as InMobiAudio)
            26 -> {
                val cleaner = target as ReferenceCleaner
                // Once closed, the cleaner skips the sweep and the repost, which stops the cycle.
                if (!cleaner.closed) {
                    while (true) {
                        // Drains every reference the queue has collected. poll returns null when
                        // the queue is empty, which ends the loop.
                        val reference = cleaner.referenceQueue.poll() as WeakReference<*>? ?: break
                        val identifier = cleaner.identifiers.remove(reference)
                        // References with no stored identifier are skipped. For a known one, both
                        // instance maps drop the identifier, and a removeStrongReference message
                        // is sent with a SwitchReply that wraps the removal.
                        if (identifier != null) {
                            cleaner.instances.remove(identifier)
                            cleaner.strongInstances.remove(identifier)
                            val listener = cleaner.listener
                            val api = listener.registry
                            val removal = ReferenceRemoval(identifier)
                            MessageChannel(
                                api.messenger,
                                "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                                InstanceApi.codec, null
                            ).send(Wrappers.wrap(identifier), SwitchReply(removal, 29))
                        }
                    }
                    // Reposts the same cleanup task after cleanupInterval, so the sweep repeats
                    // for as long as the cleaner stays open.
                    cleaner.handler.postDelayed(cleaner.cleanupTask, cleaner.cleanupInterval)
                }
            }
            27 -> C1_2.a(target as C1_2)
            28 -> Ca.a(target as Ca)
            else -> E1_2.a(target as E1_2)
        }
    }
}
