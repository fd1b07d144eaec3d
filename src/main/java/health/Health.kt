/*
 * HealthMonitor counts outstanding checks. ConnectivityTimer keeps a volatile connection state and
 * at most one pending timeout on an OperationScheduler, plus a log buffer that kind 6 appends to.
 */
package health

import app.tasks.TaskRunner
import core.ConnectionState
import scheduling.OperationScheduler

enum class HealthStatus { Healthy }

class HealthMonitor {
    @JvmField var status: HealthStatus? = null
    @JvmField var pendingChecks = 0

    /**
     * The monitor is ready only at exactly zero; the test shows kind 5 leaves status null while
     * one check is pending.
     */
    fun isReady() = pendingChecks == 0
}

// While the state is UNKNOWN, a timer of 10 seconds runs kind 6, which goes OFFLINE.
class ConnectivityTimer(private val queue: OperationScheduler) {
    @Volatile @JvmField var state = ConnectionState.UNKNOWN
    @Volatile @JvmField var timeout: OperationScheduler.DelayedTask? = null
    @JvmField val logText = StringBuffer()

    fun log(text: String) { logText.append(text) }

    fun trigger() {
        // Only the first trigger starts a timer; later triggers while it is pending change
        // nothing, not even the state.
        if (timeout == null) {
            state = ConnectionState.UNKNOWN
            timeout = queue.enqueueAfterDelay(OperationScheduler.TimerKind.ONLINE_STATE_TIMEOUT, 10_000, TaskRunner(this, 6))
        }
    }

    // Any other state cancels a pending timer.
    fun updateState(newState: ConnectionState) {
        if (newState != ConnectionState.UNKNOWN) {
            // cancel(false) stops a timer that has not fired yet, and clearing timeout lets the
            // next trigger start a new one.
            timeout?.cancel()
            timeout = null
        }
        state = newState
    }
}
