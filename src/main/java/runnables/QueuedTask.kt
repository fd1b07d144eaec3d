/*
 * Wraps one Runnable so that a TaskQueueHost can hold it in pendingTasks.
 */
package runnables

class QueuedTask(@JvmField val action: Runnable)
