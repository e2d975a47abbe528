/*
 * Sets up Firebase Analytics and AppMetrica in one place and sends each event to both, with the
 * opt-in flag in SettingsRepository as the single switch. initialize() must run before trackEvent
 * or setDataSendingEnabled, because both read firebaseAnalytics, which stays unassigned until
 * then. The device id hash comes back later through an AppMetrica callback, so callers may see
 * null for a while.
 */
package app.data

import app.device.DeviceContext
import app.util.ErrorLogger
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.StartupParamsCallback
import kotlin.properties.Delegates

class AnalyticsManager(
    private val androidService: DeviceContext,
    private val settingsRepository: SettingsRepository
) {
    /**
     * Delegates.notNull throws IllegalStateException if firebaseAnalytics is read before
     * initialize assigns it.
     */
    private val analyticsDelegate = Delegates.notNull<FirebaseAnalytics>()
    private var firebaseAnalytics by analyticsDelegate

    /**
     * Stays null until AppMetrica answers the startup request, and an answer without a hash also
     * leaves it null.
     */
    var deviceIdHash: String? = null
        private set

    val isDataSendingEnabled: Boolean
        get() = settingsRepository.isAnalyticsEnabled

    fun initialize() {
        // The flag is set only at the end, so if a step below throws, a later call runs the whole
        // setup again.
        if (initialized) return
        ErrorLogger.logMessage("Started Analytics init")
        val context = androidService.context

        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.setAnalyticsCollectionEnabled(isDataSendingEnabled)

        val config = AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
            .withDataSendingEnabled(isDataSendingEnabled)
            .withNativeCrashReporting(true)
            .build()

        AppMetrica.activate(context, config)

        // The device id hash is delivered asynchronously, also on request errors
        AppMetrica.requestStartupParams(
            androidService.context,
            object : StartupParamsCallback {
                override fun onReceive(result: StartupParamsCallback.Result?) {
                    deviceIdHash = result?.deviceIdHash
                }

                override fun onRequestError(reason: StartupParamsCallback.Reason, result: StartupParamsCallback.Result?) {
                    deviceIdHash = result?.deviceIdHash
                }
            }, emptyList()
        )

        initialized = true
    }

    fun trackEvent(event: String, vararg params: Pair<String, String>) {
        // Nothing is sent after an opt-out; otherwise each pair goes to both SDKs, and when two
        // pairs share a key the later one wins in both the Bundle and the map.
        if (!isDataSendingEnabled) return
        firebaseAnalytics.logEvent(
            event, Bundle().apply {
                params.forEach {
                    putString(it.first, it.second)
                }
            }
        )
        AppMetrica.reportEvent(event, mapOf(*params))
    }

    fun setDataSendingEnabled(enabled: Boolean) {
        settingsRepository.isAnalyticsEnabled = enabled
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled)
        AppMetrica.setDataSendingEnabled(enabled)
    }

    private var initialized = false
}
