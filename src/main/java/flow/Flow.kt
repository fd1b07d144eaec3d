/*
 * Minimal coroutine stream types: a Producer pushes values into a Sink, a Source collects into
 * one, and MutableValue is an atomic reference read through value.
 */
package flow

import java.util.concurrent.atomic.AtomicReference

fun interface Sink {
    suspend fun emit(value: Any?)
}

interface Source {
    suspend fun collect(collector: Sink)
}

fun interface Producer {
    suspend fun produce(sink: Sink)
}

class MutableValue(initial: Any?) : AtomicReference<Any?>(initial) {
    val value: Any? get() = get()
}

object Values {
    fun of(initial: Any?) = MutableValue(initial)
}
