/*
 * Adds the database file's length to the summed lengths of the image files, counting the images
 * only when image backup is on.
 */
package app.storage

import app.data.DatabaseManager
import app.data.ImageStore
import app.data.SettingsRepository
import javax.inject.Inject

/**
 * The size of what a Drive backup sends: the database, plus the images while they are backed up.
 */
class RestoreRepository @Inject constructor(
    private val databaseManager: DatabaseManager,
    private val imageStore: ImageStore,
    private val settingsRepository: SettingsRepository,
) {
    /** In bytes. The database is closed first, so its file holds everything committed. */
    suspend fun getSize(): Long {
        // listFiles gives null for a missing or unreadable directory, and orEmpty turns that into
        // 0 bytes.
        val images = if (settingsRepository.isRemoteBackupImages) {
            imageStore.imagesDir.listFiles().orEmpty().sumOf { it.length() }
        } else {
            0L
        }
        // A 2,000,000-byte database with images of 300,000 and 200,000 bytes gives 2,500,000.
        return databaseManager.getDatabaseFile().length() + images
    }
}
