// Stand-in for Google Play services: a connection result; e is success.
package com.google.android.gms.common

/**
 * Carries no error code here, unlike Play services' ConnectionResult, which exposes getErrorCode.
 */
class ConnectionResult { companion object { @JvmField val e = ConnectionResult() } }
