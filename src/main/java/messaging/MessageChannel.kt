/*
 * A named channel over a host messenger: send encodes with the codec, the messenger returns reply
 * bytes, and the decoded answer goes to the Reply.
 */
package messaging

import java.nio.ByteBuffer
import java.util.concurrent.Executor

// taskQueue, when given, delivers the answers.
class MessageChannel(
    private val messenger: Messenger,
    private val name: String,
    private val codec: Codec,
    private val taskQueue: Executor?
) {
    fun send(message: Any?, reply: Reply) {
        messenger.send(name, codec.encode(message)) { bytes ->
            val answer = codec.decode(bytes)
            // The answer is decoded on the messenger's reply thread; when taskQueue is given, only
            // the reply call moves to it.
            if (taskQueue == null) reply.reply(answer) else taskQueue.execute { reply.reply(answer) }
        }
    }

    // The host's side of the channel, which it hands in.
    fun interface Messenger {
        fun send(channel: String, message: ByteBuffer?, reply: (ByteBuffer?) -> Unit)
    }

    interface Codec {
        fun encode(message: Any?): ByteBuffer?
        fun decode(message: ByteBuffer?): Any?
    }

    fun interface Reply {
        fun reply(answer: Any?)
    }
}
