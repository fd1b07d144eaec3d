// Stand-in for the AppLovin ad SDK.
package com.applovin.impl.sdk.network

class b_2 { var calls = 0; companion object { fun d(target: b_2) { target.calls++ } } }
