/*
 * ExecutorFactory makes a new single-thread executor on every get and is shared through
 * Holder.INSTANCE. RuntimeComponent holds the providers of the runtime graph, which are assigned
 * after construction.
 */
package component

import android.os.Handler
import builders.Store
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.inject.Provider
import modules.Runtime

class ExecutorFactory : Provider<Executor> {
    override fun get(): Executor = Executors.newSingleThreadExecutor()

    object Holder {
        @JvmField val INSTANCE = ExecutorFactory()
    }
}

class RuntimeComponent {
    /**
     * Each provider must be assigned before it is read, or the lateinit access throws.
     */
    lateinit var executorProvider: Provider<Executor>
    lateinit var contextProvider: Provider<Any>
    lateinit var handlerProvider: Provider<Handler>
    lateinit var configProvider: Provider<Any>
    lateinit var storeProvider: Provider<Store>
    lateinit var runtimeProvider: Provider<Runtime>
}
