// Stand-in for the InMobi ad SDK.
package com.inmobi.ads

class InMobiAudio { var calls = 0; companion object { fun a(audio: InMobiAudio) { audio.calls++ } } }
