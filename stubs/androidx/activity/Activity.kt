// Replacement for pieces of androidx.activity, not served here.
package androidx.activity

import android.app.Activity

open class f_2 : Activity() {
    fun invalidateMenu() = invalidateOptionsMenu()

    class j_2 { @JvmField var b: Runnable? = null }
}

// Reports fully drawn once: the first a() marks it reported and runs the callback.
class g_2(private val callback: Runnable) {
    var reported = false

    companion object {
        fun a(reporter: g_2) = synchronized(reporter) {
            if (!reporter.reported) { reporter.reported = true; reporter.callback.run() }
        }
    }
}
