// Stand-in for the AppLovin ad SDK.
package com.applovin.impl.communicator

class CommunicatorMessageImpl { var calls = 0 }

class MessagingServiceImpl { companion object { fun d(message: CommunicatorMessageImpl) { message.calls++ } } }
