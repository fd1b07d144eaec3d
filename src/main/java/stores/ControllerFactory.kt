/*
 * Provides the system notification manager from a context provider; kind 1 is the only kind
 * accepted, and any other kind throws.
 */
package stores

import android.app.NotificationManager
import android.content.Context
import javax.inject.Provider

class ControllerFactory(private val context: Provider<*>, private val kind: Int) : Provider<NotificationManager> {
    override fun get(): NotificationManager = when (kind) {
        1 -> (context.get() as Context).getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}
