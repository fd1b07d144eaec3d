/*
 * Uploader bundles the context, handler, three stores, publisher and executor. UploaderFactory
 * resolves every provider on each get and casts the untyped context to Context.
 */
package handlers

import android.content.Context
import android.os.Handler
import builders.Store
import core.Publisher
import java.util.concurrent.Executor
import javax.inject.Provider

class Uploader(
    val context: Context, val handler: Handler, val store: Store, val publisher: Publisher, val executor: Executor, val guard: Store, val healthStore: Store
)

class UploaderFactory(
    private val context: Provider<*>,
    private val handler: Provider<Handler>,
    private val store: Provider<Store>,
    private val publisher: Provider<Publisher>,
    private val executor: Provider<Executor>,
    private val guard: Provider<Store>,
    private val healthStore: Provider<Store>
) : Provider<Uploader> {
    /**
     * Each call builds a new Uploader; any sharing of its parts comes from the providers, as the
     * graph test shows with one shared store.
     */
    override fun get() = Uploader(
        context.get() as Context, handler.get(), store.get(), publisher.get(), executor.get(), guard.get(), healthStore.get()
    )
}
