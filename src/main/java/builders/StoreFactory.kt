/*
 * Builds a Store from a preferences provider and a notification manager provider; kind 4 is the
 * only kind accepted, and any other kind throws.
 */
package builders

import android.app.NotificationManager
import android.content.SharedPreferences
import javax.inject.Provider

class Store(val config: SharedPreferences, val controller: NotificationManager)

class StoreFactory(
    private val config: Provider<*>,
    private val controller: Provider<NotificationManager>,
    private val kind: Int
) : Provider<Store> {
    override fun get(): Store = when (kind) {
        // config is untyped, so its value is cast; a value that is not SharedPreferences throws
        // ClassCastException.
        4 -> Store(config.get() as SharedPreferences, controller.get())
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}
