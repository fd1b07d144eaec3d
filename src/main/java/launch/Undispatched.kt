/*
 * Starts a suspend block, with its receiver, directly on the calling thread without passing
 * through a dispatcher.
 */
package launch

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

object Undispatched {
    // Starts block on this thread: its result, or COROUTINE_SUSPENDED.
    fun <R, T> startOrReturn(completion: Continuation<T>, receiver: R, block: suspend R.() -> T): Any? =
        block.startCoroutineUninterceptedOrReturn(receiver, completion)
}
