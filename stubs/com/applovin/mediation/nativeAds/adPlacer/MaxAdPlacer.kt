// Stand-in for the AppLovin ad SDK.
package com.applovin.mediation.nativeAds.adPlacer

class MaxAdPlacer { var calls = 0; companion object { fun c(placer: MaxAdPlacer) { placer.calls++ } } }
