/*
 * Mixed support types: a WebView provider contract, a progress tracker with cancellable entries,
 * and a delegate that reloads a WebView through a caller's dispatcher. It also has a kind-switched
 * provider for the context, an uncaught-exception handler or preferences, and Worker with its
 * factory.
 */
package shared

import android.content.Context
import android.util.Log
import android.webkit.WebView
import builders.Store
import core.Publisher
import java.util.concurrent.Executor
import javax.inject.Provider
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

interface ProviderFactory {
    fun createWebView(view: WebView?): WebViewProviderBoundaryInterface?
    fun getStatics(): StaticsBoundaryInterface?
    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface?
    fun getSupportedFeatures(): Array<String>?
}

class ProgressTracker {
    /**
     * The test shows kind 1 cancels the entry only if it is not finished, and clears activeTask in
     * both cases.
     */
    @JvmField var handle: Handle? = null
    @JvmField var activeTask: Any? = null

    class Entry {
        @JvmField var cancelled = false
        @JvmField var finished = false
    }

    class Handle(@JvmField val entry: Entry) {
        fun cancel() { entry.cancelled = true }
    }
}

// Drives webView; the caller's dispatcher decides the thread its tasks run on.
class WebViewDelegate(@JvmField val webView: WebView, @JvmField val dispatcher: Dispatcher) {
    fun interface Dispatcher { fun dispatch(task: Runnable) }

    inner class Task : Runnable {
        /**
         * Reached from a Listener by kind 2 through the dispatcher, which runs it inline in the
         * test.
         */
        override fun run() = webView.reload()
    }

    class Listener(@JvmField val outer: WebViewDelegate)
}

// Kind 10 provides the Context itself; kinds 9 and 13 build from a context provider.
class SwitchFactory(private val value: Any, private val kind: Int) : Provider<Any> {
    override fun get(): Any = when (kind) {
        10 -> value
        // Each get builds a new handler; it resolves the context only when it logs, and tags the
        // log with the package name.
        9 -> Thread.UncaughtExceptionHandler { thread, e -> Log.e(context().packageName, "Uncaught in ${thread.name}", e) }
        // The private preferences file is named after the package, which the graph test compares
        // against.
        13 -> context().let { it.getSharedPreferences(it.packageName, Context.MODE_PRIVATE) }
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }

    /**
     * For kinds 9 and 13, value must be a Provider of a Context, or the casts throw.
     */
    private fun context() = (value as Provider<*>).get() as Context
}

class Worker(val executor: Executor, val store: Store, val publisher: Publisher, val guard: Store)

class WorkerFactory(
    private val executor: Provider<Executor>,
    private val store: Provider<Store>,
    private val publisher: Provider<Publisher>,
    private val guard: Provider<Store>,
    private val kind: Int
) : Provider<Worker> {
    override fun get(): Worker = when (kind) {
        2 -> Worker(executor.get(), store.get(), publisher.get(), guard.get())
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}
