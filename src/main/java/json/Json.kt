/*
 * Streams values as JSON through the platform JsonWriter. Strings, booleans and numbers map
 * directly, and maps and collections recurse. Any other class goes first to a value encoder that
 * writes one value, then to a field encoder or the fallback inside braces.
 */
package json

import java.io.Writer

// Writes an object's fields, or as a value encoder one JSON value.
fun interface Encoder {
    fun encode(value: Any, writer: JsonWriter)
}

// flags: whether null values are left out.
class EncoderSettings(
    @JvmField val encoders: Map<Class<*>, Encoder>,
    @JvmField val valueEncoders: Map<Class<*>, Encoder>,
    @JvmField val fallback: Encoder,
    @JvmField val flags: Boolean
)

class JsonWriter(
    @JvmField val writer: Writer,
    private val encoders: Map<Class<*>, Encoder>,
    private val valueEncoders: Map<Class<*>, Encoder>,
    private val fallback: Encoder,
    private val ignoreNulls: Boolean
) {
    /**
     * Lenient mode permits any top-level value, such as a lone string, as well as NaN and infinite
     * numbers.
     */
    private val json = android.util.JsonWriter(writer).apply { isLenient = true }

    fun write(value: Any?): JsonWriter {
        when (value) {
            null -> json.nullValue()
            is String -> json.value(value)
            is Boolean -> json.value(value)
            is Number -> json.value(value)
            is Map<*, *> -> {
                json.beginObject()
                for ((name, field) in value) add(name.toString(), field)
                json.endObject()
            }
            is Collection<*> -> {
                json.beginArray()
                value.forEach { write(it) }
                json.endArray()
            }
            else -> {
                // Lookup is by exact runtime class, so a subclass does not find an encoder
                // registered for its parent.
                val valueEncoder = valueEncoders[value.javaClass]
                if (valueEncoder != null) {
                    valueEncoder.encode(value, this)
                } else {
                    // The field encoder writes through add between these braces; for example,
                    // Any() with the test's fallback becomes {"class":"Object"}.
                    json.beginObject()
                    (encoders[value.javaClass] ?: fallback).encode(value, this)
                    json.endObject()
                }
            }
        }
        return this
    }

    fun add(name: String, value: Any?): JsonWriter {
        // With ignoreNulls set, a null field is skipped along with its name, while a null list
        // element still goes through write and appears as null.
        if (value != null || !ignoreNulls) {
            json.name(name)
            write(value)
        }
        return this
    }

    fun finish() = json.flush()
}
