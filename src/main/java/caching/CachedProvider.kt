/*
 * Wraps a provider so that all callers share one instance; of is the only way to build one.
 */
package caching

import javax.inject.Provider

// Calls provider once, thread-safely, then answers that object.
class CachedProvider<T> private constructor(provider: Provider<T>) : Provider<T> {
    /**
     * If provider.get throws, nothing is stored and the next get calls it again.
     */
    private val value by lazy { provider.get() }

    override fun get(): T = value

    companion object {
        fun <T> of(provider: Provider<T>): Provider<T> = CachedProvider(provider)
    }
}
