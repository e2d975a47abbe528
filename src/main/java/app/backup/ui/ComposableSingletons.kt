package app.backup.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.res.stringResource
import e8.g_2
import e8.i_2
import resources.NotificationStrings
import x.e_2

// Composable lambdas shared by the backup screen and its previews.
internal object ComposableSingletons {
    // Preview of the screen content with a sample state.
    val `lambda-3`: @Composable e_2.() -> Unit = {
        val backupState: BackupState = object : BackupState {
            // These are sample values only. No callbacks are overridden, so every action in this
            // preview does nothing.
            override val loaded: Boolean = true
            override var inProgress: Boolean = false
            override var backupUri: Uri? = null
            override val settings: g_2 = i_2.r()
            override val intent: Intent? = null
            override val email: String = "some@email.com"
            override val pin: String = "123"
            override val shortCode: String = "12"
            override val backupPath: String = "path/to/backup"
            override val encrypted: Boolean = true
            override val ready: Boolean = false
            override val autoRestore: Boolean = false
            override var visible: Boolean = true
        }
        CompositionLocalProvider(
            getViewModelLocal() provides backupState,
            ComposableSingletons.`lambda-2`
        )
    }

    /**
     * This is composed inside the provider of lambda-3, so it runs with the sample state supplied
     * through the view-model local.
     */
    val `lambda-2`: @Composable () -> Unit = {
        BackupScreenContentEntry()
    }

    /**
     * The empty trailing lambda means this callback does nothing in the preview.
     */
    val `lambda-4`: @Composable () -> Unit = {
        SignOutDialogEntry {}
    }

    // Preview of the sign-out dialog with a sample state.
    val `lambda-5`: @Composable e_2.() -> Unit = {
        val backupState: BackupState = object : BackupState {
            override val loaded: Boolean = true
            override var inProgress: Boolean = false
            override var backupUri: Uri? = null
            override val settings: g_2 = i_2.r()
            override val intent: Intent? = null
            override val email: String = "some@email.com"
            override val pin: String = "123"
            override val shortCode: String = "12"
            override val backupPath: String = "path/to/backup"
            override val encrypted: Boolean = true
            override val ready: Boolean = false
            // This differs from the screen preview's state only in autoRestore being true.
            override val autoRestore: Boolean = true
            override var visible: Boolean = true
        }
        CompositionLocalProvider(
            getViewModelLocal() provides backupState,
            ComposableSingletons.`lambda-4`
        )
    }

    val `lambda-1`: @Composable () -> Unit = {
        Text(stringResource(NotificationStrings.backupLabel))
    }
}
