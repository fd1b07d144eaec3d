// Stand-in for the Unity Ads SDK.
package com.unity3d.services.ads.operation.load

class LoadOperationState { var calls = 0 }

class LoadModuleDecoratorTimeout { companion object { fun a(state: LoadOperationState) { state.calls++ } } }
