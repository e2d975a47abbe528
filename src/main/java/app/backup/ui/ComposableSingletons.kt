package app.backup.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.BoxScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import resources.NotificationStrings

// Composable lambdas shared by the backup screen and its previews.
internal object ComposableSingletons {
    // Preview of the screen content with a sample state.
    val `lambda-3`: @Composable BoxScope.() -> Unit = {
        val backupState: BackupState = object : BackupState {
            // These are sample values only. No callbacks are overridden, so every action in this
            // preview does nothing.
            override val isGoogleBackupVisible: Boolean = true
            override val isAutoBackupEnabled: Boolean = false
            override val backupUri: Uri? = null
            override val showError: Flow<String> = emptyFlow()
            override val notification: Intent? = null
            override val userEmail: String? = "some@email.com"
            override val totalBackupMb: String = "123"
            override val availableSpaceMb: String = "12"
            override val destinationDir: String = "path/to/backup"
            override val googleBackupEnabled: Boolean = true
            override val isLoading: Boolean = false
            override val isLocalReady: Boolean = false
            override val isImagesBackupEnabled: Boolean = true
        }
        CompositionLocalProvider(
            LocalViewModel provides backupState,
            ComposableSingletons.`lambda-2`
        )
    }

    /**
     * This is composed inside the provider of lambda-3, so it runs with the sample state supplied
     * through the view-model local.
     */
    val `lambda-2`: @Composable () -> Unit = {
        BackupScreenContent()
    }

    /**
     * The empty trailing lambda means this callback does nothing in the preview.
     */
    val `lambda-4`: @Composable () -> Unit = {
        SignOutDialog {}
    }

    // Preview of the sign-out dialog with a sample state.
    val `lambda-5`: @Composable BoxScope.() -> Unit = {
        val backupState: BackupState = object : BackupState {
            override val isGoogleBackupVisible: Boolean = true
            override val isAutoBackupEnabled: Boolean = false
            override val backupUri: Uri? = null
            override val showError: Flow<String> = emptyFlow()
            override val notification: Intent? = null
            override val userEmail: String? = "some@email.com"
            override val totalBackupMb: String = "123"
            override val availableSpaceMb: String = "12"
            override val destinationDir: String = "path/to/backup"
            override val googleBackupEnabled: Boolean = true
            override val isLoading: Boolean = false
            // This differs from the screen preview's state only in isLocalReady being true.
            override val isLocalReady: Boolean = true
            override val isImagesBackupEnabled: Boolean = true
        }
        CompositionLocalProvider(
            LocalViewModel provides backupState,
            ComposableSingletons.`lambda-4`
        )
    }

    val `lambda-1`: @Composable () -> Unit = {
        Text(stringResource(NotificationStrings.backupLabel))
    }
}
