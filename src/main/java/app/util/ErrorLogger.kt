/*
 * Sends diagnostics to Logcat, Crashlytics and AppMetrica; the ErrorLogger object forwards to
 * these top-level functions with the same defaults.
 */
package app.util

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.appmetrica.analytics.AppMetrica

fun logMessage(message: String) {
    FirebaseCrashlytics.getInstance().log(message)
}

/**
 * toString is called on msg, so a null msg is logged as the text "null".
 */
fun logError(throwable: Throwable, msg: Any? = null) {
    Log.e("TelviTro", msg.toString(), throwable)
}

fun Throwable.recordError(message: String = javaClass.simpleName) {
    // The message goes to Crashlytics as a log line before the exception is recorded there and
    // reported to AppMetrica.
    logMessage(message)
    FirebaseCrashlytics.getInstance().recordException(this)
    AppMetrica.reportError(message, this)
}

/**
 * The same calls under one name, as the callers that import ErrorLogger make them.
 */
object ErrorLogger {
    fun logMessage(msg: String) = app.util.logMessage(msg)

    fun logError(throwable: Throwable, msg: Any? = null) = app.util.logError(throwable, msg)

    fun recordError(throwable: Throwable, message: String = throwable.javaClass.simpleName) =
        throwable.recordError(message)
}
