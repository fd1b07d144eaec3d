/*
 * Throws IllegalStateException with the message when the condition is false, and otherwise does
 * nothing.
 */
package checks

object Preconditions {
    fun checkState(condition: Boolean, message: String) {
        if (!condition) throw IllegalStateException(message)
    }
}
