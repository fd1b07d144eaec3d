/*
 * Wraps any value, null included, in a one-element read-only list.
 */
package wrap

object Wrappers {
    fun wrap(value: Any?): List<Any?> = listOf(value)
}
