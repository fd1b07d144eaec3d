/*
 * Declares incrementCount as the only operation a counter must offer.
 */
package counting

interface Counter {
    fun incrementCount()
}
