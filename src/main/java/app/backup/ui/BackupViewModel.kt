/*
 * Backs a Compose backup screen: it keeps screen state in Compose snapshot state, sends one-off
 * messages through a shared flow, and drives local file backups, Google Drive backups and
 * restores, and the weekly backup workers. onInitialized loads the folder path, Play Services
 * availability, Drive free space and backup size, then watches the local-weekly and image toggles
 * and writes each change back to settings. The Drive calls share one recovery path: the first
 * UserRecoverableAuthIOException stores its intent and publishes it as the notification intent,
 * and later ones set isLocalReady to false. Drive actions need premium; otherwise the user is sent
 * to the subscriptions route.
 */
package app.backup.ui

import app.strings.NotificationStrings
import app.storage.RestoreRepository
import app.billing.BillingRepository
import app.route.SubscriptionsRoute
import app.device.DeviceContext
import app.data.AppState
import app.data.FileRepository
import app.data.SettingsRepository
import app.drive.DriveAuth
import app.image.PlayServicesChecker
import app.util.ErrorLogger
import app.backup.DriveStorageQuota
import app.backup.RemoteBackupRestore
import app.backup.RemoteBackupSave
import app.backup.BackupManager
import app.backup.LocalBackupRestore
import ru.veldabex.telvitro.backup.service.LocalBackupWorker
import ru.veldabex.telvitro.backup.service.RemoteBackupWorker
import ru.veldabex.telvitro.ui.ComposeViewModel
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class BackupViewModel @Inject constructor(
    private val androidService: DeviceContext,
    private val settingsRepository: SettingsRepository,
    private val appDataRepository: AppState,
    private val authRepository: DriveAuth,
    private val fileRepository: FileRepository,
    private val saveLocalBackupUseCase: BackupManager,
    private val restoreLocalBackupUseCase: LocalBackupRestore,
    private val hasGoogleServiceUseCase: PlayServicesChecker,
    private val getAvailableSpaceUseCase: DriveStorageQuota,
    private val getBackupSizeUseCase: RestoreRepository,
    private val saveGoogleBackupUseCase: RemoteBackupSave,
    private val restoreGoogleBackupUseCase: RemoteBackupRestore,
    private val billingRepository: BillingRepository
) : ComposeViewModel(), BackupState {

    private val _isLoading = mutableStateOf(false)
    override val isLoading: Boolean get() = _isLoading.value

    fun setLoading(value: Boolean) { _isLoading.value = value }

    /**
     * Has no replay or extra buffer, so emit suspends until every current collector takes the
     * message, and a message sent while nothing collects is dropped. It carries success texts as
     * well as failures.
     */
    private val _showError = MutableSharedFlow<String>()

    override val showError: Flow<String> = _showError.asSharedFlow()

    private val _signInError = mutableStateOf<String?>(null)
    val signInError: String? get() = _signInError.value

    fun setSignInError(value: String?) {
        _signInError.value = value
    }

    /**
     * Starts empty and is filled once by onInitialized with the path of
     * fileRepository.telviTroDir.
     */
    private val _destinationDir = mutableStateOf("")
    override val destinationDir: String get() = _destinationDir.value

    /**
     * Seeded from the stored setting, so the first snapshotFlow value in onInitialized equals the
     * setting and its filter drops it.
     */
    private val _autoBackupEnabled = mutableStateOf(settingsRepository.isLocalEveryWeek)
    override val isAutoBackupEnabled: Boolean get() = _autoBackupEnabled.value

    override fun setAutoBackupEnabled(value: Boolean) {
        _autoBackupEnabled.value = value
    }

    private val _backupUri = mutableStateOf<Uri?>(null)

    override val backupUri: Uri? get() = _backupUri.value

    override fun setBackupUri(uri: Uri?) {
        _backupUri.value = uri
    }

    private val _isGoogleBackupVisible = mutableStateOf(false)
    override val isGoogleBackupVisible: Boolean get() = _isGoogleBackupVisible.value

    private fun setGoogleBackupVisible(value: Boolean) {
        _isGoogleBackupVisible.value = value
    }

    private val _userEmail = mutableStateOf<String?>(null)
    override val userEmail: String? get() = _userEmail.value

    private fun setUserEmail(value: String?) {
        _userEmail.value = value
    }

    /**
     * Holds the intent the screen should launch: either the normal sign-in intent from showSignIn
     * or the recovery intent from a Drive auth failure. handleSignInResult sets it back to null.
     */
    private val _notification = mutableStateOf<Intent?>(null)
    override val notification: Intent? get() = _notification.value

    /**
     * Starts true and is set to false only when a Drive auth failure happens while a recovery
     * intent is already stored. A successful refreshBackupStatus sets it back to true.
     */
    private val _isLocalReady = mutableStateOf(true)
    override val isLocalReady: Boolean get() = _isLocalReady.value

    private fun setLocalReady(value: Boolean) {
        _isLocalReady.value = value
    }

    /**
     * Shows "-" until refreshBackupStatus reads the Drive quota; if that read fails, the dash
     * stays.
     */
    private val _availableSpaceMb = mutableStateOf("-")

    override val availableSpaceMb: String
        get() = _availableSpaceMb.value

    private fun setAvailableSpaceMb(value: String) {
        _availableSpaceMb.value = value
    }

    private val _totalBackupMb = mutableStateOf("-")
    override val totalBackupMb: String
        get() = _totalBackupMb.value

    private fun setTotalBackupMb(value: String) {
        _totalBackupMb.value = value
    }

    /**
     * Seeded from settings for the same reason as the local toggle, so the images flow in
     * onInitialized only reacts to real changes.
     */
    private val _isImagesBackupEnabled = mutableStateOf(settingsRepository.isRemoteBackupImages)
    override val isImagesBackupEnabled: Boolean
        get() = _isImagesBackupEnabled.value

    override fun setImagesBackupEnabled(value: Boolean) {
        _isImagesBackupEnabled.value = value
    }

    private val _googleBackupEnabled = mutableStateOf(settingsRepository.isRemoteEveryWeek)
    override val googleBackupEnabled: Boolean
        get() = _googleBackupEnabled.value

    private val _isBatteryWarningVisible = mutableStateOf(false)
    val isBatteryWarningVisible: Boolean get() = _isBatteryWarningVisible.value

    fun setBatteryWarningVisible(value: Boolean) {
        _isBatteryWarningVisible.value = value
    }

    /**
     * Reads _signInResult through a getter, so using it before the field's declaration is fine.
     * The field is only ever set from a caught UserRecoverableAuthIOException, never cleared in
     * this class, so once set, later auth failures take the setLocalReady(false) branch.
     */
    private val signInIntent: Intent? get() = _signInResult.value
    private val _signInResult = mutableStateOf<Intent?>(null)

    private val currentUser: GoogleSignInAccount?
        get() = authRepository.signedInAccount

    /**
     * Shows the warning only when the stored flag is still on and the app is not exempt.
     * dismissBatteryWarning turns the flag off, so after a dismissal, scheduling a worker no
     * longer raises the warning.
     */
    private fun checkBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (appDataRepository.isBatteryOptimizationEnabled && !isBatteryExemptionGranted()) {
                setBatteryWarningVisible(true)
            }
        }
    }

    fun dismissBatteryWarning() {
        setBatteryWarningVisible(false)
        appDataRepository.setBatteryOptimizationEnabled(value = false)
    }

    /**
     * Hides the warning but leaves the stored flag on, so the check runs again the next time a
     * weekly backup is switched on.
     */
    fun openBatterySettings() {
        setBatteryWarningVisible(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            androidService.startActivitySafely(intent)
        }
    }

    /**
     * Counts as exempt below API 23, where battery optimization does not apply, and also when
     * PowerManager cannot be obtained. Either way, no warning is shown.
     */
    private fun isBatteryExemptionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true
        else ContextCompat
            .getSystemService(androidService.context, PowerManager::class.java)
            ?.isIgnoringBatteryOptimizations(androidService.context.packageName)
            ?: true
    }

    /**
     * Does nothing when nobody is signed in, and the account is read before switching to IO. If
     * the account has no email, the settings and quota values are not refreshed. The weekly Drive
     * toggle shows as on only when both the stored setting and premium are true.
     */
    private suspend fun refreshBackupStatus() {
        val account = currentUser
        if (account != null) {
            withContext(Dispatchers.IO) {
                setUserEmail(value = account.email)

                if (userEmail != null) {
                    setImagesBackupEnabled(value = settingsRepository.isRemoteBackupImages)
                    setGoogleBackupEnabled(
                        value = settingsRepository.isRemoteEveryWeek && billingRepository.isPremium()
                    )
                    try {
                        // Free space is read before the backup size, so if the quota call throws,
                        // the size is not fetched and both values keep their old text.
                        val availableSpace = getAvailableSpaceUseCase.getFreeSpace()
                        setAvailableSpaceMb(value = availableSpace.formatMb())

                        val totalSize = getBackupSizeUseCase.getSize()
                        setTotalBackupMb(value = totalSize.formatMb())
                        setLocalReady(value = true)
                    } catch (exception: UserRecoverableAuthIOException) {
                        // The user has to grant Drive access again
                        if (signInIntent != null) {
                            setLocalReady(value = false)
                        } else {
                            _signInResult.value = exception.intent
                            setNotification(value = signInIntent)
                        }
                    } catch (exception: IOException) {
                        // Other I/O failures are only logged; the user sees no message.
                        ErrorLogger.logError(throwable = exception)
                    }
                }
            }
        }
    }

    override fun onInitialized() {
        viewModelScope.launch {
            _destinationDir.value = fileRepository.telviTroDir.path
            setGoogleBackupVisible(value = hasGoogleServiceUseCase.isAvailable())
            refreshBackupStatus()

            // snapshotFlow emits the toggle's current value and every later change. The filter
            // against the stored setting skips the initial value and any value already saved.
            // flowOn moves the filter, the save and the worker scheduling onto IO, and
            // launchIn(this) ties collection to this launched coroutine inside viewModelScope.
            snapshotFlow { isAutoBackupEnabled }
                .filter {
                    it != settingsRepository.isLocalEveryWeek
                }
                .onEach{
                    settingsRepository.isLocalEveryWeek = it
                    if (it) {
                        LocalBackupWorker.schedule(androidService.context)
                        checkBatteryOptimization()
                    } else {
                        LocalBackupWorker.cancel(androidService.context)
                    }
                }
                .flowOn(Dispatchers.IO)
                .launchIn(this)

            // Each real change to the images toggle is saved, the backup size is fetched again on
            // IO, and the new size text is set by the onEach after flowOn, on the collector's own
            // dispatcher. Saving first matters, because the size should reflect the new setting.
            snapshotFlow { isImagesBackupEnabled }
                .filter {
                    it != settingsRepository.isRemoteBackupImages
                }
                .onEach {
                    settingsRepository.isRemoteBackupImages = it
                }
                .map {
                    getBackupSizeUseCase.getSize().formatMb()
                }
                .flowOn(Dispatchers.IO)
                .onEach{
                    setTotalBackupMb(it)
                }
                .launchIn(this)
        }
    }

    /**
     * Premium users restore from Drive; everyone else goes to the subscriptions route. The backup
     * size is refreshed only after a successful restore, and the finally block clears loading on
     * every path, including caught exceptions.
     */
    override fun restoreBackup() {
        when {
            billingRepository.isPremium() -> {
                viewModelScope.launch {
                    setLoading(value = true)
                    try {
                        val success = restoreGoogleBackupUseCase.restoreBackup().also {
                            if (it) {
                                val size = getBackupSizeUseCase.getSize()
                                setTotalBackupMb(value = size.formatMb())
                            }
                        }
                        _showError.emit(
                            value = androidService.getString(
                                if (success) {
                                    NotificationStrings.DONE
                                } else {
                                    NotificationStrings.FAILED
                                }
                            )
                        )
                    } catch (exception: UserRecoverableAuthIOException) {
                        // The first auth failure stores the recovery intent and publishes it so
                        // the screen can launch it. A later one sets isLocalReady to false, and
                        // onGrantPermissionClick can publish the stored intent again.
                        if (signInIntent == null) {
                            _signInResult.value = exception.intent
                            setNotification(value = signInIntent)
                        } else {
                            setLocalReady(value = false)
                        }
                    } catch (exception: IOException) {
                        ErrorLogger.logError(throwable = exception)
                    } finally {
                        setLoading(false)
                    }
                }
            }
            else -> appNavigator.navigate(SubscriptionsRoute.INSTANCE)
        }
    }

    override fun showSignIn() {
        setNotification(value = authRepository.signInIntent)
    }

    /**
     * Clears the notification first so the sign-in intent is not launched again. A result with no
     * data intent is treated as a cancel and shown as signInError. Otherwise the account is
     * handled, and the email, toggles and sizes are reloaded.
     */
    override fun handleSignInResult(result: ActivityResult) {
        setNotification(value = null)

        when (val intent = result.data) {
            null -> setSignInError(
                value = androidService.getString(NotificationStrings.CANCELLED)
            )
            else -> viewModelScope.launch {
                authRepository.handleSignInResult(intent = intent)
                refreshBackupStatus()
            }
        }
    }

    /**
     * Runs on IO. The email is cleared only after revokeAccess returns, so the screen keeps
     * showing the account until then.
     */
    override fun signOut() {
        viewModelScope.launch(context = Dispatchers.IO) {
            authRepository.revokeAccess()
            setUserEmail(value = null)
        }
    }

    /**
     * Loading is cleared before the message is emitted, so the spinner never waits on a collector.
     * The result counts as success only if a file came back and exists on disk.
     */
    override fun createLocalBackup() {
        viewModelScope.launch {
            setLoading(value = true)

            val file = saveLocalBackupUseCase.saveLocalBackup()

            setLoading(value = false)

            val text = androidService.getString(
                if (file != null && file.exists()) {
                    NotificationStrings.SUCCESS
                } else {
                    NotificationStrings.UNAVAILABLE
                }
            )

            _showError.emit(value = text)
        }
    }

    /**
     * Runs the same save as createLocalBackup, but on success publishes a shareable URI through
     * backupUri instead of showing a message.
     */
    override fun shareLocalBackup() {
        viewModelScope.launch {
            setLoading(value = true)

            val file = saveLocalBackupUseCase.saveLocalBackup()

            setLoading(value = false)

            if (file != null && file.exists()) {
                setBackupUri(androidService.getFileUri(file))
            } else {
                _showError.emit(
                    value = androidService.getString(NotificationStrings.UNAVAILABLE)
                )
            }
        }
    }

    override fun gotoHomeView() {
        appNavigator.popBackStack()
    }

    /**
     * Publishes the stored recovery intent again. If no auth failure has happened, this sets the
     * notification to null.
     */
    override fun onGrantPermissionClick() {
        _notification.value = signInIntent
    }

    override fun createGoogleBackup() {
        when {
            billingRepository.isPremium() -> {
                viewModelScope.launch {
                    setLoading(value = true)
                    try {
                        val availableSpace = getAvailableSpaceUseCase.getFreeSpace()
                        val backupSize = getBackupSizeUseCase.getSize()

                        // Equality counts as not enough space. For example, 100 MB free with a 100
                        // MB backup shows NOT_ENOUGH_SPACE and nothing is uploaded.
                        if (availableSpace <= backupSize) {
                            _showError.emit(
                                androidService.getString(NotificationStrings.NOT_ENOUGH_SPACE)
                            )
                        } else {
                            val success = saveGoogleBackupUseCase.saveBackup()

                            _showError.emit(
                                androidService.getString(
                                    if (success) {
                                        NotificationStrings.SUCCESS
                                    } else {
                                        NotificationStrings.UNAVAILABLE
                                    }
                                )
                            )

                        }
                    } catch (exception: UserRecoverableAuthIOException) {
                        if (signInIntent == null) {
                            _signInResult.value = exception.intent
                            setNotification(value = signInIntent)
                        } else {
                            setLocalReady(value = false)
                        }
                    } catch (exception: IOException) {
                        ErrorLogger.logError(throwable = exception)
                    } finally {
                        setLoading(false)
                    }
                }
            }
            else -> appNavigator.navigate(SubscriptionsRoute.INSTANCE)
        }
    }

    /**
     * A canceled picker, or a result without a URI, shows FAILED without turning loading on. The
     * local val result shadows the parameter and holds the restore outcome.
     */
    override fun onBackupUriReceived(result: ActivityResult) {
        val data = result.data
        val uri: Uri? = data?.data

        viewModelScope.launch {
            when {
                result.resultCode != Activity.RESULT_OK || uri == null -> _showError.emit(
                    androidService.getString(NotificationStrings.FAILED)
                )
                else -> {
                    setLoading(true)

                    val result = restoreLocalBackupUseCase.restoreFromUri(
                        uri = uri
                    )

                    _showError.emit(
                        value = androidService.getString(
                            if (result) {
                                NotificationStrings.DONE
                            } else {
                                NotificationStrings.FAILED
                            }
                        )
                    )

                    // Runs after emit returns, so loading clears only once current collectors have
                    // taken the message. It is not in a finally block, so an exception from the
                    // restore would leave loading on.
                    setLoading(value = false)
                }
            }
        }
    }

    /**
     * Only turning the Drive weekly backup on needs premium; turning it off always works, even for
     * non-premium users. The UI state, the stored setting and the worker schedule are updated
     * together.
     */
    override fun onGoogleBackupEveryWeekChange(toggled: Boolean) {
        when {
            toggled && !billingRepository.isPremium() -> appNavigator.navigate(SubscriptionsRoute.INSTANCE)
            else -> {
                setGoogleBackupEnabled(value = toggled)
                settingsRepository.isRemoteEveryWeek = toggled

                when {
                    toggled -> {
                        RemoteBackupWorker.schedule(androidService.context)
                        checkBatteryOptimization()
                    }
                    else -> RemoteBackupWorker.cancel(androidService.context)
                }
            }
        }
    }

    /**
     * Divides bytes by 1,048,576 (1024 × 1024) and keeps two decimals in the default locale. For
     * example, 5,242,880 bytes becomes "5.00", or "5,00" in locales that use a comma decimal
     * separator.
     */
    private fun Long.formatMb(): String {
        return String.format(Locale.getDefault(), "%.2f", this / 1_048_576.0)
    }

    private fun setNotification(value: Intent?) {
        _notification.value = value
    }

    /**
     * Public so refreshBackupStatus and onGoogleBackupEveryWeekChange can share it. It only
     * changes the displayed toggle and does not save the setting or schedule work.
     */
    fun setGoogleBackupEnabled(value: Boolean) {
        _googleBackupEnabled.value = value
    }
}
