/*
 * Scheduler bundles an executor, a handler, a publisher and two stores. Its factory calls each of
 * the five providers once per get, in constructor order.
 */
package wiring

import android.os.Handler
import builders.Store
import core.Publisher
import java.util.concurrent.Executor
import javax.inject.Provider

class Scheduler(val executor: Executor, val handler: Handler, val publisher: Publisher, val store: Store, val guard: Store)

class SchedulerFactory(
    private val executor: Provider<Executor>,
    private val handler: Provider<Handler>,
    private val publisher: Provider<Publisher>,
    private val store: Provider<Store>,
    private val guard: Provider<Store>
) : Provider<Scheduler> {
    override fun get() = Scheduler(executor.get(), handler.get(), publisher.get(), store.get(), guard.get())
}
