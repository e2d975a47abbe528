/*
 * Resumes a continuation only while it is active, so cancelled or completed ones are skipped.
 */
package app.util

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

fun <T> CancellableContinuation<T>.resumeIfActive(value: T) {
    if (isActive) {
        resume(value)
    }
}
