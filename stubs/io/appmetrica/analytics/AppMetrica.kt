// Stand-in for the AppMetrica analytics SDK, which needs its maker's key and servers: it writes
// what the app reports to the device log instead of sending it.
package io.appmetrica.analytics

import android.util.Log

object AppMetrica {
    private const val TAG = "AppMetrica"

    @JvmStatic
    fun reportError(message: String, error: Throwable?) {
        Log.e(TAG, message, error)
    }
}
