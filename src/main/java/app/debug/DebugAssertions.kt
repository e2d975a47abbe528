/*
 * Compares the calling thread's looper with the main one; a thread without a looper gets null and
 * fails.
 */
package app.debug

import android.os.Looper

object DebugAssertions {
    /** With assertions on (debug runs), fails unless called on the main thread. */
    fun check() {
        assert(Looper.myLooper() == Looper.getMainLooper()) { "must be called on the main thread" }
    }
}
