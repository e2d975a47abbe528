/*
 * Lets the backup workers, which Hilt does not build, fetch the backup, storage quota, restore and
 * upload singletons from the application's Hilt component.
 */
package backupdi

import app.backup.DriveStorageQuota
import app.backup.RemoteBackupSave
import app.backup.BackupManager
import app.storage.RestoreRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The backup services for the workers, which Hilt does not build.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface BackupComponent {
    fun backupService(): BackupManager

    fun backupRepository(): DriveStorageQuota

    fun restoreRepository(): RestoreRepository

    fun uploadService(): RemoteBackupSave
}
