package app.util

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.appmetrica.analytics.AppMetrica

fun logMessage(msg: String) {
    FirebaseCrashlytics.getInstance().log(msg)
}

fun logError(throwable: Throwable, msg: Any? = null) {
    Log.e("TelviTro", msg.toString(), throwable)
}

/**
 * Logs the message as a Crashlytics breadcrumb, then reports the exception to Crashlytics and
 * AppMetrica.
 */
fun Throwable.recordError(message: String = javaClass.simpleName) {
    logMessage(message)
    FirebaseCrashlytics.getInstance().recordException(this)
    AppMetrica.reportError(message, this)
}
