// Stand-in for the InMobi ad SDK.
package com.inmobi.media

class C1_2 { var calls = 0; companion object { fun a(target: C1_2) { target.calls++ } } }

class Ca { var calls = 0; companion object { fun a(target: Ca) { target.calls++ } } }

class E1_2 { var calls = 0; companion object { fun a(target: E1_2) { target.calls++ } } }
