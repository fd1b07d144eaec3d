/*
 * Holds one untyped delegate and casts it to whatever each overridden interface needs, so a given
 * instance works only for the role that matches the object it was built with. The connection
 * callbacks b, c and g all take the lock from the client's q field before calling its static
 * helpers. The webview factory methods forward to the delegate and re-wrap the results through
 * BoundaryProxy. The collect, e, getState and updateState methods read flow values,
 * createComponent assembles a provider graph from a Context, and serialize writes JSON using the
 * delegate's settings.
 */
package app.tasks

import shared.ProviderFactory
import shared.SwitchFactory
import shared.WorkerFactory

import core.PublisherFactory

import states.FinalPhase
import states.OpenPhase
import states.Phase
import states.PhaseDefaults
import states.RankedPhase

import android.content.Context
import android.os.Bundle
import android.webkit.WebView

import androidx.browser.customtabs.j_2

import builders.StoreFactory

import boundary.BoundaryProxy

import caching.CachedProvider

import component.ExecutorFactory
import component.RuntimeComponent

import counting.Counter

import decoding.EventDecoder

import flow.MutableValue
import flow.Producer
import flow.Sink
import flow.Source
import flow.Values

import flowinternal.CollectBlock
import flowinternal.ScopedCoroutine

import handlers.UploaderFactory

import json.EncoderSettings
import json.JsonWriter

import launch.Undispatched

import modules.RuntimeFactory
import modules.Snapshot
import modules.SnapshotSource

import setup.HandlerFactory

import stores.ControllerFactory

import wiring.SchedulerFactory

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.zabe
import com.google.android.gms.common.api.internal.zabz
import com.google.android.gms.common.internal.zaj
import com.google.android.gms.internal.consent_sdk.zzdr

import java.io.IOException
import java.io.StringWriter
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

class CallbackAdapter(
    initialValue: Any?
) : ProviderFactory,
    zzdr,
    j_2,
    zaj,
    zabz,
    Source,
    Counter {

    /**
     * The single backing object. Every method casts it to the type it needs, so a call whose cast
     * does not match throws. Because it is a public var, it can be replaced after construction.
     */
    @JvmField
    var delegate: Any? = initialValue

    // The variant number picks the initial delegate.
    constructor(variant: Int) : this(
        when (variant) {
            // Variant 3 gets an empty HashMap, 4 an AtomicInteger at 0, 5 a value holding INITIAL.
            // Any other variant gets an AtomicLong at 0, which incrementCount expects.
            3 -> HashMap<Any, Any>()
            4 -> AtomicInteger(0)
            5 -> Values.of(PhaseDefaults.INITIAL)
            else -> AtomicLong()
        }
    )

    /**
     * Leaves delegate null. createComponent then fails with an error naming Context, and any
     * method that casts to a non-null type throws.
     */
    constructor() : this(null)

    /**
     * Toggles the client's p flag under its lock. If p is set, it is cleared and a_2.h gets the
     * cause. Otherwise p is set and the cause goes to onConnectionSuspended on the h field.
     * Successive calls therefore alternate between the two paths.
     */
    override fun b(i: Int) {
        val client = delegate as com.google.android.gms.common.api.internal.a_2
        val lock = client.q
        lock.lock()
        try {
            if (client.p) {
                client.p = false
                com.google.android.gms.common.api.internal.a_2.h(client, i)
            } else {
                client.p = true
                client.h.onConnectionSuspended(i)
            }
        } finally {
            // Unlocking in finally keeps the lock released even when a callee throws.
            lock.unlock()
        }
    }

    /**
     * Stores ConnectionResult.e in the client's o field, then calls a_2.i. The bundle is not used.
     */
    override fun c(bundle: Bundle?) {
        val client = delegate as com.google.android.gms.common.api.internal.a_2
        val lock = client.q
        lock.lock()
        try {
            client.o = ConnectionResult.e
            com.google.android.gms.common.api.internal.a_2.i(client)
        } finally {
            lock.unlock()
        }
    }

    /**
     * Starts a CollectBlock over the delegate Producer and the collector without dispatch, inside
     * a ScopedCoroutine tied to the caller's continuation. If the block suspends,
     * COROUTINE_SUSPENDED is returned so the caller suspends too. Otherwise collect finishes at
     * once with Unit.
     */
    override suspend fun collect(collector: Sink): Unit = suspendCoroutineUninterceptedOrReturn { continuation ->
        val block = CollectBlock(delegate as Producer, collector, null)
        val coroutine = ScopedCoroutine(continuation, continuation.context)
        val result = Undispatched.startOrReturn(coroutine, coroutine, block)
        if (result === COROUTINE_SUSPENDED) result else Unit
    }

    /**
     * Forwards to the delegate factory and wraps the returned object as a
     * WebViewProviderBoundaryInterface with BoundaryProxy.cast. getStatics and
     * getWebkitToCompatConverter follow the same forward-and-wrap pattern.
     */
    override fun createWebView(view: WebView?): WebViewProviderBoundaryInterface? {
        return BoundaryProxy.cast(
            WebViewProviderBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).createWebView(view)
        )
    }

    /**
     * The string array is passed through unwrapped.
     */
    override fun getSupportedFeatures(): Array<String>? {
        return (delegate as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()
    }

    /**
     * Each call builds a new Snapshot from the source's current value.
     */
    override fun e(): Any {
        return Snapshot((delegate as SnapshotSource).value)
    }

    override fun g(result: ConnectionResult?) {
        val client = delegate as com.google.android.gms.common.api.internal.a_2
        val lock = client.q
        lock.lock()
        try {
            client.o = result
            com.google.android.gms.common.api.internal.a_2.i(client)
        } finally {
            lock.unlock()
        }
    }

    override fun getStatics(): StaticsBoundaryInterface? {
        return BoundaryProxy.cast(
            StaticsBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).getStatics()
        )
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface? {
        return BoundaryProxy.cast(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).getWebkitToCompatConverter()
        )
    }

    /**
     * getAndAdd is atomic, so concurrent callers never lose an increment. The previous count it
     * returns is discarded.
     */
    override fun incrementCount() {
        (delegate as AtomicLong).getAndAdd(1L)
    }

    /**
     * A null delegate fails with IllegalStateException from error, and a non-Context delegate
     * throws ClassCastException. The steps must keep this order because each provider is built
     * from ones created before it: context first, then handler and config from the context, the
     * store from config, and finally the publisher, scheduler, uploader and worker.
     */
    fun createComponent(): RuntimeComponent {
        val context = delegate as Context?
            ?: error("${Context::class.java.canonicalName} must be set")

        val component = RuntimeComponent()
        component.executorProvider = CachedProvider.of(ExecutorFactory.Holder.INSTANCE)
        val contextCache = SwitchFactory(context, 10)
        component.contextProvider = contextCache

        val exceptionHandlerCache = SwitchFactory(contextCache, 9)
        component.handlerProvider = CachedProvider.of(HandlerFactory(contextCache, exceptionHandlerCache))

        // Reads back the field just set, so every later factory shares the same contextCache
        // instance.
        val contextProvider = component.contextProvider
        component.configProvider = SwitchFactory(contextProvider, 13)

        val notificationControllerFactoryCache = CachedProvider.of(ControllerFactory(contextProvider, 1))

        val configCache = component.configProvider
        // This one storeCache is passed several times to the publisher, scheduler, uploader and
        // worker below, so all of them use a single store provider.
        val storeCache = CachedProvider.of(StoreFactory(configCache, notificationControllerFactoryCache, 4))
        component.storeProvider = storeCache

        val eventDecoder = EventDecoder()
        val publisherCache = PublisherFactory(contextProvider, storeCache, eventDecoder)

        val executorCache = component.executorProvider
        val handlerCache = component.handlerProvider
        val scheduler = SchedulerFactory(executorCache, handlerCache, publisherCache, storeCache, storeCache)
        val uploader = UploaderFactory(
            contextProvider, handlerCache, storeCache, publisherCache, executorCache, storeCache, storeCache
        )
        val worker = WorkerFactory(executorCache, storeCache, publisherCache, storeCache, 2)
        // Assigned last because it needs the scheduler, uploader and worker together.
        component.runtimeProvider = CachedProvider.of(RuntimeFactory(scheduler, uploader, worker))
        return component
    }

    /**
     * Writes value through a JsonWriter over a StringWriter, using the encoders, value encoders,
     * fallback and flags from the delegate's EncoderSettings, then finishes and flushes. An
     * IOException is swallowed, and the caller receives whatever text was written before it.
     */
    fun serialize(value: Any?): String {
        val stringWriter = StringWriter()
        try {
            val settings = delegate as EncoderSettings
            val jsonWriter = JsonWriter(
                stringWriter,
                settings.encoders,
                settings.valueEncoders,
                settings.fallback,
                settings.flags
            )
            jsonWriter.write(value)
            jsonWriter.finish()
            jsonWriter.writer.flush()
        } catch (ignored: IOException) { }
        return stringWriter.toString()
    }

    fun getState(): Phase {
        return (delegate as MutableValue).value as Phase
    }

    fun isServiceAvailable(): Boolean {
        // The null check short-circuits, so b() is called only when d is present.
        val googleApiManager = (delegate as zabe).d
        return googleApiManager != null && googleApiManager.b()
    }

    // Keeps a final phase, and a ranked phase unless the new one ranks higher.
    fun updateState(newState: Phase) {
        // This is a compare-and-set retry loop. It reads the value, computes the successor, and
        // retries if another thread changed the value in between, so no concurrent update is lost.
        val stateFlow = delegate as MutableValue
        var prevValue: Any?
        do {
            prevValue = stateFlow.value
            val current = prevValue as Phase

            // Example: from an OpenPhase or INITIAL, any newState is taken. From a RankedPhase of
            // level 2, a newState of level 3 replaces it, while a newState of level 2 or 1 keeps
            // the current phase. A FinalPhase is never replaced, and keeping the current phase
            // still completes the compareAndSet.
            val updatedState = if (current is OpenPhase || current == PhaseDefaults.INITIAL) {
                newState
            } else when (current) {
                is RankedPhase -> if (newState.level > current.level) newState else current
                is FinalPhase -> current
                else -> throw NoWhenBranchMatchedException()
            }
        } while (!stateFlow.compareAndSet(prevValue, updatedState))
    }
}
