/*
 * Wraps an invocation handler in a dynamic proxy of the given interface, or answers null when
 * there is no handler.
 */
package boundary

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object BoundaryProxy {
    fun <T> cast(type: Class<T>, handler: InvocationHandler?): T? =
        handler?.let { type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type), it)) }
}
