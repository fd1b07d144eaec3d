// Stand-in for Google Play services: connection callbacks, a client that records what it is given,
// and a manager whose availability the caller sets.
package com.google.android.gms.common.api.internal

import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

interface zabz { fun b(i: Int); fun c(bundle: Bundle?); fun g(result: ConnectionResult?) }

class a_2(@JvmField val h: Callbacks) {
    @JvmField val q: Lock = ReentrantLock()
    @JvmField var p = false
    @JvmField var o: ConnectionResult? = null
    var cause: Int? = null
    var checked: ConnectionResult? = null

    fun interface Callbacks { fun onConnectionSuspended(cause: Int) }

    companion object {
        fun h(client: a_2, cause: Int) { client.cause = cause }
        fun i(client: a_2) { client.checked = client.o }
    }
}

class zabe(@JvmField val d: Manager?) { class Manager(var available: Boolean) { fun b() = available } }
