/*
 * Robolectric tests of CallbackAdapter, one test per kind of value it is built from: flow
 * collection, phase state, snapshot and counter, JSON serialization, WebView factory proxies,
 * connection callbacks and the dependency graph.
 */
package app.tasks

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.*
import flow.Producer
import java.lang.reflect.InvocationHandler
import java.util.concurrent.atomic.AtomicLong
import json.*
import kotlin.coroutines.*
import modules.*
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import states.*

@RunWith(RobolectricTestRunner::class)
class CallbackAdapterTest {
    @Test fun collectRunsTheProducerIntoTheSink() {
        val got = ArrayList<Any?>()
        lateinit var paused: Continuation<Unit>
        val adapter = CallbackAdapter(Producer { sink ->
            sink.emit(1)
            suspendCoroutine<Unit> { paused = it }
            sink.emit(2)
        })
        suspend { adapter.collect { got += it } }.startCoroutine(Continuation(EmptyCoroutineContext) { got += it })
        got += 0
        paused.resume(Unit)
        // 1 is emitted before startCoroutine returns, and 0 is added while the producer is
        // suspended. Resuming adds 2 and then the completion's Result.success(Unit), so collect
        // ran on the starting thread up to its first suspension.
        assertEquals(listOf(1, 0, 2, Result.success(Unit)), got)
    }

    @Test fun phasesSnapshotAndCounter() {
        val adapter = CallbackAdapter(5)
        val ranked = RankedPhase(2)
        val final = FinalPhase(3)
        // Each pair is the phase passed and the phase expected to be kept. An equal RankedPhase
        // leaves the first instance, a FinalPhase replaces it, and a later RankedPhase(9) does not
        // replace the final one.
        for ((phase, kept) in listOf(ranked to ranked, RankedPhase(2) to ranked, final to final, RankedPhase(9) to final)) {
            adapter.updateState(phase)
            assertSame(kept, adapter.getState())
        }
        val source = SnapshotSource(1)
        val snapshot = CallbackAdapter(source).e() as Snapshot
        // This change comes after e() took the snapshot, which must still hold 1.
        source.value = 2
        val counter = CallbackAdapter(0)
        counter.incrementCount()
        // After one incrementCount, the AtomicLong delegate must read 1L.
        assertEquals(listOf<Any>(1, 1L), listOf(snapshot.value, (counter.delegate as AtomicLong).get()))
    }

    @Test fun serializeWritesJson() {
        val encoders = mapOf<Class<*>, Encoder>(Pair::class.java to Encoder { p, w -> w.add("a", (p as Pair<*, *>).first).add("b", p.second) })
        val settings = EncoderSettings(encoders, emptyMap(), { v, w -> w.add("class", v.javaClass.simpleName) }, true)
        // The string's quote is escaped and 1.5 is written as a number. The null element stays
        // null. 1 to null goes through the Pair encoder and loses its null b because flags is
        // true. Any() reaches the fallback.
        val json = CallbackAdapter(settings).serialize(listOf("q\"", 1.5, null, 1 to null, Any()))
        assertEquals("""["q\"",1.5,null,{"a":1},{"class":"Object"}]""", json)
    }

    @Test fun webViewFactoryAnswersProxiesOfItsHandlers() {
        // Every proxied call answers its method's name, so printing a proxy calls toString and
        // shows "toString".
        val handler = InvocationHandler { _, method, _ -> method.name }
        val adapter = CallbackAdapter(object : WebViewProviderFactoryBoundaryInterface {
            override fun createWebView(view: android.webkit.WebView?) = handler
            override fun getStatics() = handler
            override fun getWebkitToCompatConverter() = null
            override fun getSupportedFeatures() = arrayOf("feature")
        })
        val answers = listOf(adapter.createWebView(null), adapter.getStatics(), adapter.getWebkitToCompatConverter(), adapter.getSupportedFeatures()!![0])
        // The converter handler is null, so no proxy is made and null is answered.
        assertEquals("[toString, toString, null, feature]", "$answers")
    }

    @Test fun connectionCallbacksAndServiceAvailability() {
        val suspended = ArrayList<Int>()
        val client = a_2 { suspended += it }
        val adapter = CallbackAdapter(client)
        adapter.b(1)
        adapter.b(2)
        adapter.c(null)
        val checked = client.checked
        adapter.g(null)
        // The expected values: suspended holds only the first value, cause holds the last, and
        // checked goes from ConnectionResult.e to null between the two readings.
        assertEquals(listOf(listOf(1), 2, ConnectionResult.e, null), listOf(suspended, client.cause, checked, client.checked))
        // A zabe over null must report the service unavailable, and one over Manager(true) must
        // report it available.
        assertEquals(listOf(false, true), listOf(null, zabe.Manager(true)).map { CallbackAdapter(zabe(it)).isServiceAvailable() })
    }

    @Test fun createComponentBuildsTheGraph() {
        val context = RuntimeEnvironment.getApplication()
        val component = CallbackAdapter(context).createComponent()
        val runtime = component.runtimeProvider.get()
        val store = runtime.scheduler.store
        // The same Runtime on both gets, and one Store across its three parts, show that the
        // graph's providers are shared rather than rebuilt.
        assertTrue(runtime === component.runtimeProvider.get() && store === runtime.uploader.store && store === runtime.worker.store)
        // The store's config must be the package's private preferences and its controller the
        // notification service, and the context provider must answer the application itself.
        assertEquals(
            listOf(context.getSharedPreferences(context.packageName, 0), context.getSystemService("notification"), context),
            listOf(store.config, store.controller, component.contextProvider.get())
        )
    }
}
