/*
 * Wraps an Android `Context` and replaces it with a configuration context whenever the app
 * language or system configuration changes. As a result, strings and booleans resolve in the
 * chosen locale. Because `context` is reassigned, a caller that kept an earlier reference keeps
 * the old locale. The telephony service is fetched lazily the first time a country code is
 * requested.
 */
package app.device

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.core.AppLanguage
import app.util.hasPermission
import java.io.File
import java.util.Locale

class DeviceContext(
    context: Context
) {

    var context = context
        private set
    private var locale = Locale.getDefault()

    /**
     * The lazy block reads `context` only on first use, so the manager stays bound to whichever
     * context existed at that moment.
     */
    private val telephony = lazy { createTelephonyManager() }

    private val telephonyManager: TelephonyManager?
        get() = telephony.value

    private fun createTelephonyManager(): TelephonyManager? {
        return ContextCompat.getSystemService(context, TelephonyManager::class.java)
    }

    fun getString(resId: Int, vararg formatArgs: Any?): String {
        return getResources2().getString(resId, *formatArgs)
    }

    fun getBoolean(id: Int): Boolean {
        return getResources2().getBoolean(id)
    }

    fun hasPermission(permission: String): Boolean {
        return context.hasPermission(permission)
    }

    fun getCountryIso(): String? {
        // The SIM country is used first. The network country is consulted only when that value is
        // null. The result is null when no `TelephonyManager` is available.
        return telephonyManager?.simCountryIso ?: telephonyManager?.networkCountryIso
    }

    fun startActivitySafely(intent: Intent, options: Bundle? = null): Boolean {
        // A non-Activity context needs `NEW_TASK` to start an activity. Note that this mutates the
        // caller's intent.
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
        // With no matching activity, this returns false instead of letting `startActivity` throw.
        if (intent.resolveActivity(context.packageManager) == null) {
            return false
        }
        ContextCompat.startActivity(context, intent, options)
        return true
    }

    fun setLanguage(lang: String) {
        locale = AppLanguage.fromCode(lang).locale
        setLocale()
    }

    /**
     * Merges an incoming system configuration, for example from a configuration change, but then
     * reapplies the app locale so the system value does not override it.
     */
    fun updateConfiguration(config: Configuration) {
        Locale.setDefault(locale)
        // This is the live configuration of the current resources, which is mutated in place
        // before a new context is created from it.
        val configuration = getResources2().configuration
        configuration.updateFrom(config)
        configuration.setLocale(locale)
        context = context.createConfigurationContext(getResources2().configuration)
    }

    fun getResources2(): Resources {
        return context.resources
    }

    fun getFileUri(file: File): Uri {
        return FileProvider.getUriForFile(
            context,
            context.packageName + ".provider",
            file
        )
    }

    /**
     * Does the same work as `updateConfiguration`, but without merging in an outside
     * configuration.
     */
    private fun setLocale() {
        Locale.setDefault(locale)
        getResources2().configuration.setLocale(locale)
        context = context.createConfigurationContext(getResources2().configuration)
    }
}
