/*
 * Builds a Handler on a new background thread named after the package, with the provided
 * uncaught-exception handler attached.
 */
package setup

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import javax.inject.Provider

class HandlerFactory(private val context: Provider<*>, private val exceptionHandler: Provider<*>) : Provider<Handler> {
    override fun get(): Handler {
        val thread = HandlerThread((context.get() as Context).packageName)
        // The handler is set before start, so it covers everything the thread runs.
        thread.uncaughtExceptionHandler = exceptionHandler.get() as Thread.UncaughtExceptionHandler
        thread.start()
        // looper waits until the started thread has prepared it.
        return Handler(thread.looper)
    }
}
