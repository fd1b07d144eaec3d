/*
 * Holds plain state for kind 0; the test shows that any non-null blocker, even 0, keeps queued
 * tasks from running.
 */
package app.tasks

import runnables.QueuedTask

// Tasks that kind 0 runs in order while no blocker is set.
class TaskQueueHost {
    @JvmField val pendingTasks: MutableList<QueuedTask> = ArrayList()
    @JvmField var blocker: Any? = null
}
