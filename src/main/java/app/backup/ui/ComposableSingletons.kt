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
    val screenPreviewLambda: @Composable BoxScope.() -> Unit = {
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
            ComposableSingletons.screenContentLambda
        )
    }

    /**
     * This is composed inside the provider of screenPreviewLambda, so it runs with the sample state supplied
     * through the view-model local.
     */
    val screenContentLambda: @Composable () -> Unit = {
        BackupScreenContent()
    }

    /**
     * The empty trailing lambda means this callback does nothing in the preview.
     */
    val signOutDialogLambda: @Composable () -> Unit = {
        SignOutDialog {}
    }

    // Preview of the sign-out dialog with a sample state.
    val signOutDialogPreviewLambda: @Composable BoxScope.() -> Unit = {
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
            ComposableSingletons.signOutDialogLambda
        )
    }

    val backupLabelLambda: @Composable () -> Unit = {
        Text(stringResource(NotificationStrings.backupLabel))
    }
}
