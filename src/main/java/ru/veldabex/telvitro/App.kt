/*
 * Application entry point that runs startup setup in onCreate once Hilt has injected its fields,
 * and keeps the price formatter in step with settings. All injected repositories and services are
 * read only after super.onCreate, so every setup step follows that call. The other lifecycle
 * callbacks only log, except onConfigurationChanged, which rebuilds the formatter config.
 */
package ru.veldabex.telvitro

import android.app.Application
import android.content.res.Configuration
import currency.CurrencyUseCase
import dagger.hilt.android.HiltAndroidApp
import app.device.BackupNotifier
import app.device.DeviceContext
import app.data.AnalyticsManager
import app.data.SettingsRepository
import startup.initialize
import app.util.PriceFormatter
import app.util.logMessage
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class App : Hilt_App() {

    @Inject
    lateinit var settingsRepository: SettingsRepository

    @Inject
    lateinit var analyticsRepository: AnalyticsManager

    @Inject
    lateinit var notifierService: BackupNotifier

    @Inject
    lateinit var androidService: DeviceContext

    @Inject
    lateinit var getCurrencyUseCase: CurrencyUseCase

    override fun onCreate() {
        // Hilt injects the lateinit fields inside this call, so reading any of them before it
        // would throw.
        super.onCreate()
        initialize(this@App)

        val locale = settingsRepository.lang
        androidService.setLanguage(locale)

        analyticsRepository.initialize()
        // The formatter takes its digit count from settings and its symbol from the current
        // currency.
        PriceFormatter.setConfig(settingsRepository.quantityDecimalPlaces, getCurrencyUseCase.getCurrency().symbol)
        notifierService.initChannel()

        logMessage("Run app")
    }
    
    override fun onTerminate() {
        logMessage(message = "onTerminate")
        super.onTerminate()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Both values are read afresh here, so a change in settings or currency since startup is
        // picked up.
        super.onConfigurationChanged(newConfig)
        PriceFormatter.setConfig(
            fractionDigits = settingsRepository.quantityDecimalPlaces,
            currencySymbol = getCurrencyUseCase.getCurrency().symbol
        )
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        logMessage(message = "onTrimMemory: $level")
    }

    override fun onLowMemory() {
        super.onLowMemory()
        logMessage(message = "onLowMemory")
    }
}
