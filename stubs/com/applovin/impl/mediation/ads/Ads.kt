// Stand-in for the AppLovin ad SDK.
package com.applovin.impl.mediation.ads

class MaxAdViewImpl { var calls = 0; companion object { fun n(view: MaxAdViewImpl) { view.calls++ } } }

class MaxFullscreenAdImpl {
    class b_2 { var calls = 0; companion object { fun d(listener: b_2) { listener.calls++ } } }
}
