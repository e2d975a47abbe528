// Stand-in for AppMetrica's configuration (see AppMetrica.kt): it keeps the settings the app gives.
package io.appmetrica.analytics

/**
 * Here withNativeCrashReporting ignores its argument, while the SDK records the setting.
 */
class AppMetricaConfig private constructor(val apiKey: String, val dataSendingEnabled: Boolean) {
    class Builder internal constructor(private val apiKey: String) {
        private var dataSending = true

        fun withDataSendingEnabled(enabled: Boolean) = apply { dataSending = enabled }

        fun withNativeCrashReporting(enabled: Boolean) = this

        fun build() = AppMetricaConfig(apiKey, dataSending)
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}
