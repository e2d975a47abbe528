// Stand-in for the AppMetrica analytics SDK, which needs its maker's key and servers: while data
// sending is on, what the app reports is written to the device log instead of being sent. The
// device id hash is derived from the device's Android id.
package io.appmetrica.analytics

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.util.Log

/**
 * Unlike the SDK, reportError logs even while sending is off, the API key is never used, and
 * requestStartupParams ignores which parameters are asked.
 */
object AppMetrica {
    private const val TAG = "AppMetrica"
    private var sending = false

    @JvmStatic
    fun activate(context: Context, config: AppMetricaConfig) {
        sending = config.dataSendingEnabled
    }

    @JvmStatic
    fun setDataSendingEnabled(enabled: Boolean) {
        sending = enabled
    }

    @JvmStatic
    fun requestStartupParams(context: Context, callback: StartupParamsCallback, params: List<String>) {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        callback.onReceive(StartupParamsCallback.Result(Integer.toHexString(androidId.hashCode())))
    }

    @JvmStatic
    fun reportEvent(name: String, attributes: Map<String, Any>) {
        if (sending) Log.i(TAG, "$name $attributes")
    }

    @JvmStatic
    fun reportError(message: String, error: Throwable?) {
        Log.e(TAG, message, error)
    }

    @JvmStatic
    fun resumeSession(activity: Activity) {
        Log.d(TAG, "resume ${activity.localClassName}")
    }

    @JvmStatic
    fun pauseSession(activity: Activity) {
        Log.d(TAG, "pause ${activity.localClassName}")
    }
}
