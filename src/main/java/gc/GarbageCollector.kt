/*
 * Holds one collect pass and its state. Persistence keeps the entries, the referenced keys and a
 * Runner that locks on it. Scheduler keeps the queue, the started flag and the pending timer that
 * kind 4 uses.
 */
package gc

import scheduling.OperationScheduler

// Removes the entries no one references; Scheduler repeats it every collectDelay (kind 4).
class GarbageCollector {
    fun collect(persistence: Persistence) {
        // Drops every key not in referenced; for example, entries {kept, dropped} with referenced
        // {kept} leave {kept}.
        persistence.entries.keys.retainAll(persistence.referenced)
    }

    class Persistence {
        @JvmField val entries = HashMap<String, Any?>()
        @JvmField val referenced = HashSet<String>()
        /**
         * The Runner locks on this Persistence, so two transactions on the same persistence never
         * overlap.
         */
        @JvmField val runner = Runner(this)
    }

    // Runs each action as one transaction, under the persistence's lock.
    class Runner(private val lock: Any) {
        fun runTransaction(label: String, action: Runnable) = synchronized(lock) { action.run() }
    }

    class Scheduler(
        @JvmField val outer: GarbageCollector,
        @JvmField val persistence: Persistence,
        @JvmField val queue: OperationScheduler
    ) {
        @JvmField var started = false
        @JvmField var pendingTask: OperationScheduler.DelayedTask? = null
    }

    companion object {
        /**
         * 5 × 60 × 1000 gives 300,000 milliseconds between passes.
         */
        const val collectDelay = 5 * 60 * 1000L
    }
}
