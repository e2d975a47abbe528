package app.backup.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import e8.g_2

interface BackupState {
    val loaded: Boolean
    /**
     * Unlike most members, inProgress, backupUri and visible are writable.
     */
    var inProgress: Boolean
    var backupUri: Uri?
    val settings: g_2
    val intent: Intent?
    val email: String
    val pin: String
    val shortCode: String
    val backupPath: String
    val encrypted: Boolean
    val ready: Boolean
    val autoRestore: Boolean
    var visible: Boolean

    /**
     * Every callback defaults to a no-op, so an implementation overrides only the actions it
     * handles.
     */
    fun onWifiOnlyChanged(enabled: Boolean) {}
    fun onBackup() {}
    fun onRefresh() {}
    fun onDelete() {}
    fun onShare() {}
    fun onImport() {}
    fun onRestore() {}
    fun onCancel() {}
    fun onReset() {}
    fun onImportResult(result: ActivityResult) {}
    fun onRestoreResult(result: ActivityResult) {}
}
