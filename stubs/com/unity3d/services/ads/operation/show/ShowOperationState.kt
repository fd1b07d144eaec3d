// Stand-in for the Unity Ads SDK.
package com.unity3d.services.ads.operation.show

class ShowOperationState { var calls = 0; companion object { fun a(state: ShowOperationState) { state.calls++ } } }
