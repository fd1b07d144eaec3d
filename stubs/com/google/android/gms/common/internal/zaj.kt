// Stand-in for Google Play services.
package com.google.android.gms.common.internal

interface zaj
