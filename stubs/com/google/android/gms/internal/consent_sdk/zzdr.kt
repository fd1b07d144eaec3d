// Stand-in for Google Play services' consent SDK.
package com.google.android.gms.internal.consent_sdk

interface zzdr { fun e(): Any }
