/*
 * Small helpers: a fallback string for null, and a close that records an IOException instead of
 * throwing it.
 */
package app.util

import java.io.Closeable
import java.io.IOException

fun String?.orDefault(default: String): String {
    return this ?: default
}

fun Closeable.closeQuietly() {
    try {
        close()
    } catch (exception: IOException) {
        exception.recordError()
    }
}
