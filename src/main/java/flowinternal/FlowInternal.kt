/*
 * Runs a Producer inside a coroutine: CollectBlock is the suspend lambda that feeds the collector,
 * and ScopedCoroutine hands its completion straight back to the caller.
 */
package flowinternal

import flow.Producer
import flow.Sink
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

// The continuation a collect block runs in: its result resumes the caller.
class ScopedCoroutine(private val caller: Continuation<Unit>, override val context: CoroutineContext) : Continuation<Unit> {
    /**
     * Failure results pass through unchanged, just as success results do.
     */
    override fun resumeWith(result: Result<Unit>) = caller.resumeWith(result)
}

// Runs the producer into the collector; completion is unused.
class CollectBlock(
    private val producer: Producer,
    private val collector: Sink,
    completion: Continuation<*>?
) : suspend (ScopedCoroutine) -> Unit {
    /**
     * Calls the producer directly, so emissions reach collector with no buffering, and this
     * suspends wherever the producer suspends.
     */
    override suspend fun invoke(scope: ScopedCoroutine) = producer.produce(collector)
}
