/*
 * Describes what a backup screen displays and the actions it can trigger: read-only values, a flow
 * of error messages, and callbacks for backup, restore, sign-in and activity results. Every
 * function has an empty default body, so an implementation overrides only the actions it handles.
 */
package app.backup.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import kotlinx.coroutines.flow.Flow

interface BackupState {
    val isGoogleBackupVisible: Boolean
    /**
     * Unlike most members, isAutoBackupEnabled, backupUri and isImagesBackupEnabled have setters.
     */
    val isAutoBackupEnabled: Boolean
    fun setAutoBackupEnabled(value: Boolean) {}
    val backupUri: Uri?
    fun setBackupUri(uri: Uri?) {}
    val showError: Flow<String>
    val notification: Intent?
    val userEmail: String?
    val totalBackupMb: String
    val availableSpaceMb: String
    val destinationDir: String
    val googleBackupEnabled: Boolean
    val isLoading: Boolean
    val isLocalReady: Boolean
    val isImagesBackupEnabled: Boolean
    fun setImagesBackupEnabled(value: Boolean) {}

    fun onGoogleBackupEveryWeekChange(toggled: Boolean) {}
    fun createLocalBackup() {}
    fun createGoogleBackup() {}
    fun gotoHomeView() {}
    fun shareLocalBackup() {}
    fun showSignIn() {}
    fun restoreBackup() {}
    fun signOut() {}
    fun onGrantPermissionClick() {}
    /**
     * Both receive an ActivityResult from a launched activity; by default the result is ignored.
     */
    fun handleSignInResult(result: ActivityResult) {}
    fun onBackupUriReceived(result: ActivityResult) {}
}
