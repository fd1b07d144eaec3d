// Stand-in for the AppLovin ad SDK.
package com.applovin.impl.sdk

class b_2 { var calls = 0; companion object { fun a(target: b_2) { target.calls++ } } }

class d_2 { var calls = 0; companion object { fun d(target: d_2) { target.calls++ } } }

class l_2 { var calls = 0; companion object { fun b(target: l_2) { target.calls++ } } }
