/*
 * Connection state values, a holder for the connectivity timer, and Publisher, which
 * PublisherFactory builds from two providers and one fixed decoder.
 */
package core

import android.content.Context
import builders.Store
import decoding.EventDecoder
import health.ConnectivityTimer
import javax.inject.Provider

enum class ConnectionState { UNKNOWN, ONLINE, OFFLINE }

class ConnectionHolder(@JvmField val watcher: ConnectivityTimer)

class Publisher(val context: Context, val store: Store, val decoder: EventDecoder)

class PublisherFactory(
    private val context: Provider<*>,
    private val store: Provider<Store>,
    private val decoder: EventDecoder
) : Provider<Publisher> {
    /**
     * Both providers are called on every get, so each call returns a new Publisher.
     */
    override fun get() = Publisher(context.get() as Context, store.get(), decoder)
}
