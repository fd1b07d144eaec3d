/*
 * Schedules delayed work on one daemon thread. enqueueAfterDelay wraps the task in a DelayedTask
 * and schedules a kind 8 runner for it. It stores the future as the DelayedTask's handle so that
 * cancel can stop it.
 */
package scheduling

import app.tasks.TaskRunner
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

// Runs its delayed tasks (kind 8) on one thread of its own.
class OperationScheduler {
    @Volatile private var thread: Thread? = null
    /**
     * The factory records the thread it creates so verifyThread can compare against it; as a
     * daemon, that thread does not keep the process from exiting.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable).also { it.isDaemon = true; thread = it }
    }

    enum class TimerKind { GARBAGE_COLLECTION, ONLINE_STATE_TIMEOUT }

    // The lock is held while scheduling, so a task due at once still finds its handle set.
    fun enqueueAfterDelay(timerKind: TimerKind, delayMs: Long, task: Runnable) = DelayedTask(this, timerKind, task).also {
        synchronized(it) { it.handle = executor.schedule(TaskRunner(it, 8), delayMs, TimeUnit.MILLISECONDS) }
    }

    /**
     * Throws IllegalStateException when called from any other thread, such as a test thread.
     */
    fun verifyThread() = check(Thread.currentThread() === thread) { "Not on the scheduler's thread" }

    class DelayedTask(@JvmField val outer: OperationScheduler, @JvmField val timerKind: TimerKind, @JvmField val task: Runnable) {
        var handle: ScheduledFuture<*>? = null
            get() = synchronized(this) { field }
            set(value) = synchronized(this) { field = value }

        fun clearHandle() {
            handle = null
        }

        fun cancel() {
            // A run already in progress is not interrupted, and a null handle is skipped.
            handle?.cancel(false)
            clearHandle()
        }
    }
}
