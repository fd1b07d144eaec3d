/*
 * Two switches on kind: SwitchTask runs one garbage collection pass, and SwitchReply forwards a
 * channel answer to a ReferenceRemoval.
 */
package callbacks

import gc.GarbageCollector
import instances.ReferenceRemoval
import messaging.MessageChannel

class SwitchTask(private val kind: Int, private val first: Any?, private val second: Any?) : Runnable {
    override fun run() = when (kind) {
        // first must be the persistence and second the collector; swapping them fails the casts.
        4 -> (second as GarbageCollector).collect(first as GarbageCollector.Persistence)
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}

class SwitchReply(private val target: Any?, private val kind: Int) : MessageChannel.Reply {
    override fun reply(answer: Any?) = when (kind) {
        29 -> (target as ReferenceRemoval).reply(answer)
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}
