/*
 * Pairs a preferences key with a store and an atomic value-and-mark; the test shows kind 24 writes
 * nothing until the mark is set.
 */
package metadata

import android.content.SharedPreferences
import java.util.concurrent.atomic.AtomicMarkableReference

// A value that kind 24 writes to store under key while it is marked.
class MarkedReference(@JvmField val key: String, @JvmField val store: Store) {
    @JvmField val markedValue = AtomicMarkableReference<String?>(null, false)

    class Store(private val preferences: SharedPreferences) {
        fun write(key: String, value: String?) {
            // commit writes synchronously on the calling thread.
            preferences.edit().putString(key, value).commit()
        }
    }
}
