/*
 * Runs app startup off the main thread, then leads the user through a chain of dialogs before
 * going to the main route. The chain asks for notification permission on Android 13+ when it is
 * missing, shows an analytics rationale on first launch, and shows a battery-optimization prompt
 * when a weekly backup is set. Compose state flags pick which dialog is visible, and each dialog
 * callback clears its own flag and chooses the next step. A performance trace times the splash
 * from ensureInitialized until onDisposed.
 */
package app.splash

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import androidx.navigation.navOptions
import app.data.AnalyticsManager
import app.data.AppRepository
import app.data.AppState
import app.data.SettingsRepository
import app.device.DeviceContext
import app.route.MainRoute
import app.route.SplashRoute
import startup.AppInitializer
import com.google.firebase.perf.metrics.Trace
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.veldabex.telvitro.ui.ComposeViewModel

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val initAppUseCase: AppInitializer,
    private val androidService: DeviceContext,
    private val settingsRepository: SettingsRepository,
    private val appDataRepository: AppState,
    private val analyticsRepository: AnalyticsManager,
    appRepository: AppRepository
) : ComposeViewModel() {
    val appId: String = appRepository.getAppId()

    private val _showNotificationDialog = mutableStateOf(false)
    private val _showRationaleDialog = mutableStateOf(false)
    private val _showBatteryDialog = mutableStateOf(false)
    /**
     * Read once at construction. checkNotificationPermission sets it to false when it shows the
     * rationale, and onNotificationPermissionDenied reads it to decide whether the rationale comes
     * next.
     */
    private var isFirstLaunch = appDataRepository.isFirstLaunch
    private val startupTrace: Trace = Trace.create("SplashScreen")

    val showNotificationDialog: Boolean get() = _showNotificationDialog.value
    val showRationaleDialog: Boolean get() = _showRationaleDialog.value
    val showBatteryDialog: Boolean get() = _showBatteryDialog.value

    override fun ensureInitialized() {
        super.ensureInitialized()
        startupTrace.start()
        // Recorded before checkNotificationPermission can clear isFirstLaunch, so the attribute
        // holds the value the splash started with.
        startupTrace.putAttribute("isFirstLaunch", isFirstLaunch.toString())
        // Startup and the permission check run on IO. Only configureNavigation switches to Main
        // for the navigator call.
        viewModelScope.launch(Dispatchers.IO) {
            initAppUseCase.startup()
            checkNotificationPermission()
        }
    }

    override fun onDisposed() {
        super.onDisposed()
        startupTrace.stop()
    }

    /**
     * Example: API 33 with the permission granted and a first launch shows the rationale. On a
     * later launch with a weekly local backup, the prompt enabled and the app not exempt, it shows
     * the battery dialog; otherwise it navigates. Below API 33 the notification step is skipped.
     */
    private suspend fun checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val hasPermission = androidService.hasPermission(
                Manifest.permission.POST_NOTIFICATIONS
            )
            if (!hasPermission) {
                setShowNotificationDialog(true)
            } else if (isFirstLaunch) {
                isFirstLaunch = false
                setShowRationaleDialog(true)
            } else {
                if (needsBatteryOptimizationPrompt()) {
                    setShowBatteryDialog(true)
                } else {
                    configureNavigation()
                }
            }
        } else {
            if (isFirstLaunch) {
                isFirstLaunch = false
                setShowRationaleDialog(true)
            } else {
                if (needsBatteryOptimizationPrompt()) {
                    setShowBatteryDialog(true)
                } else {
                    configureNavigation()
                }
            }
        }
    }

    private fun isBatteryOptimizationIgnored(): Boolean {
        // Below Android M there is no battery optimization, so the app counts as exempt. A null
        // PowerManager also counts as exempt, which means no prompt is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val powerManager = ContextCompat.getSystemService(androidService.context, PowerManager::class.java)
        return powerManager?.isIgnoringBatteryOptimizations(androidService.context.packageName) ?: true
    }

    /**
     * Prompts only when a local or remote weekly backup is on, the prompt has not been turned off
     * (onBatteryPromptSkipped stores false), and the app is not exempt.
     */
    private fun needsBatteryOptimizationPrompt(): Boolean {
        val hasWeeklyBackup = settingsRepository.isLocalEveryWeek || settingsRepository.isRemoteEveryWeek
        val promptEnabled = appDataRepository.isBatteryOptimizationEnabled
        return hasWeeklyBackup && promptEnabled && !isBatteryOptimizationIgnored()
    }

    private fun setShowNotificationDialog(show: Boolean) {
        _showNotificationDialog.value = show
    }

    private fun setShowRationaleDialog(show: Boolean) {
        _showRationaleDialog.value = show
    }

    private fun setShowBatteryDialog(show: Boolean) {
        _showBatteryDialog.value = show
    }

    private suspend fun configureNavigation() {
        withContext(Dispatchers.Main) {
            appNavigator.navigate(MainRoute.INSTANCE, navOptions {
                launchSingleTop = true
                // Removing the splash route, itself included, keeps Back from returning to it.
                // launchSingleTop avoids stacking a second main screen if navigation runs twice.
                popUpTo(SplashRoute.INSTANCE) { inclusive = true }
            })
        }
    }

    fun openUrl(url: String) {
        // The chooser lets the user pick which app opens the link.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        androidService.startActivitySafely(Intent.createChooser(intent, null))
    }

    /**
     * Called when the user declines the notification dialog, and continues the same chain that
     * checkNotificationPermission would have followed.
     */
    fun onNotificationPermissionDenied() {
        setShowNotificationDialog(false)
        viewModelScope.launch {
            when {
                // A denial on first launch still leads to the rationale. Otherwise the chain goes on
                // with the battery prompt.
                isFirstLaunch -> setShowRationaleDialog(true)
                needsBatteryOptimizationPrompt() -> setShowBatteryDialog(true)
                else -> configureNavigation()
            }
        }
    }

    fun onBatteryPromptDismissed() {
        setShowBatteryDialog(false)
        viewModelScope.launch { configureNavigation() }
    }

    fun onBatteryPromptSkipped() {
        setShowBatteryDialog(false)
        // Persisted, so needsBatteryOptimizationPrompt returns false on later launches as well.
        appDataRepository.setBatteryOptimizationEnabled(false)
        viewModelScope.launch { configureNavigation() }
    }

    fun onOpenBatterySettings() {
        setShowBatteryDialog(false)
        // Below M no settings screen is opened. In both cases navigation continues without waiting
        // for the user to come back from settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            androidService.startActivitySafely(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
        }
        viewModelScope.launch { configureNavigation() }
    }

    fun onAnalyticsConsent(allowAnalytics: Boolean) {
        setShowRationaleDialog(false)
        // Stores the consent choice, then moves on to the battery step, because the rationale
        // comes before it in the chain.
        analyticsRepository.setDataSendingEnabled(allowAnalytics)
        viewModelScope.launch {
            if (needsBatteryOptimizationPrompt()) {
                setShowBatteryDialog(true)
            } else {
                configureNavigation()
            }
        }
    }
}
