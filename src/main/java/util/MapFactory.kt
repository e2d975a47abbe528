/*
 * Returns a new, empty, insertion-ordered mutable map on each call, typed by the caller.
 */
package util

object MapFactory {
    fun <K, V> createMap(): MutableMap<K, V> = mutableMapOf()
}
