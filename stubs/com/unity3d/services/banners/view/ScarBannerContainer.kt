// Stand-in for the Unity Ads SDK.
package com.unity3d.services.banners.view

class ScarBannerContainer { var calls = 0; companion object { fun a(container: ScarBannerContainer) { container.calls++ } } }
