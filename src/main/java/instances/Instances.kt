/*
 * Ties object identifiers to weak and strong references. ReferenceCleaner keeps the maps and
 * drains its reference queue through a repeating handler task. InstanceApi supplies the messenger
 * and a Java-serialization codec for channel messages. ReferenceRemoval logs a failed removal
 * answer.
 */
package instances

import android.os.Handler
import android.util.Log
import app.tasks.TaskRunner
import java.io.*
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import messaging.MessageChannel

// Posts cleanupTask (kind 26), which drains released references and reposts itself.
class ReferenceCleaner(@JvmField val listener: Listener, @JvmField val handler: Handler, @JvmField val cleanupInterval: Long) {
    @JvmField var closed = false
    @JvmField val referenceQueue = ReferenceQueue<Any>()
    /**
     * identifiers and instances map both ways between a weak reference and its identifier; the
     * test shows kind 26 removes a released reference from these and from strongInstances.
     */
    @JvmField val identifiers = HashMap<WeakReference<*>, Long>()
    @JvmField val instances = HashMap<Long, WeakReference<*>>()
    @JvmField val strongInstances = HashMap<Long, Any>()
    @JvmField val cleanupTask = TaskRunner(this, 26)

    init {
        // Posting in init starts the cycle at construction; the first drain runs after
        // cleanupInterval, which is 100 in the test.
        handler.postDelayed(cleanupTask, cleanupInterval)
    }

    class Listener(@JvmField val registry: InstanceApi)
}

class InstanceApi(@JvmField val messenger: MessageChannel.Messenger) {
    companion object {
        // Lists of numbers and strings, as Java serialization.
        @JvmField val codec = object : MessageChannel.Codec {
            override fun encode(message: Any?): ByteBuffer = ByteBuffer.wrap(
                ByteArrayOutputStream().also { bytes -> ObjectOutputStream(bytes).use { it.writeObject(message) } }.toByteArray()
            )

            // Copies exactly the buffer's remaining bytes, advancing its position; a null buffer
            // decodes to null.
            override fun decode(message: ByteBuffer?) = message?.let { buffer ->
                ObjectInputStream(ByteArrayInputStream(ByteArray(buffer.remaining()).also { buffer.get(it) })).use { it.readObject() }
            }
        }
    }
}

// Logs a failed removeStrongReference: an error answer [code, message, details], or none.
class ReferenceRemoval(private val identifier: Long) {
    fun reply(answer: Any?) {
        val error = when {
            answer == null -> "no answer on the channel"
            // An error needs at least a code and a message; when details are missing, the log
            // shows null.
            answer is List<*> && answer.size > 1 -> "${answer[0]}: ${answer[1]} (${answer.getOrNull(2)})"
            else -> return
        }
        Log.e("ReferenceRemoval", "Failed to remove the strong reference of $identifier: $error")
    }
}
