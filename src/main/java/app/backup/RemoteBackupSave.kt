/*
 * Uploads a backup to Drive, working from a single listing of remote files taken at the start.
 * When the image setting is off, every remote JPEG is deleted. When it is on, the non-blank image
 * paths of all products, components and catalogs are collected. Remote JPEGs whose names match
 * none of these paths are deleted, and local images whose names are not yet remote are uploaded.
 * Files are matched by file name alone, so a changed image that keeps its name is not uploaded
 * again. Last, the database is uploaded and the older remote database copies from that listing are
 * deleted.
 */
package app.backup

import app.data.CatalogRepository
import app.data.ComponentRepository
import app.data.DatabaseManager
import app.data.ProductRepository
import app.data.SettingsRepository
import app.drive.DriveRepository
import com.google.api.client.http.FileContent
import com.google.api.services.drive.model.File
import com.google.firebase.perf.FirebasePerformance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.inject.Inject

class RemoteBackupSave @Inject constructor(
    private val driveRepository: DriveRepository,
    private val databaseRepository: DatabaseManager,
    private val settingsRepository: SettingsRepository,
    private val productRepository: ProductRepository,
    private val componentRepository: ComponentRepository,
    private val catalogRepository: CatalogRepository,
) {
    /**
     * Deletes every remote file whose name is the file name of none of the given image paths. An
     * empty list deletes them all.
     */
    private fun deleteStaleFiles(remoteFiles: List<File>, images: List<String>) {
        // The listing is copied because removeAll changes the list it runs on.
        val staleFiles = remoteFiles.toMutableList()
        staleFiles.removeAll { remoteFile -> fileNameMatchesAny(images, remoteFile) }
        staleFiles.forEach { file ->
            driveRepository.deleteFile(file.id)
        }
    }

    /**
     * For example, the path "/data/img/p1.jpg" matches a remote file named "p1.jpg".
     */
    private fun fileNameMatchesAny(images: List<String>, remoteFile: File): Boolean {
        // A remote file carries the name of the local file it was uploaded from.
        return images.any { image -> java.io.File(image).name == remoteFile.name }
    }

    /**
     * remoteFiles was listed before this upload, so the copy just uploaded is never among the
     * files deleted.
     */
    private suspend fun uploadDatabaseFile(remoteFiles: List<File>) {
        val databaseFile = databaseRepository.getDatabaseFile()
        driveRepository.uploadFile(FileContent(MIME_TYPE_DB, databaseFile))
        // The existing remote database copies are deleted only once the current one is uploaded.
        remoteFiles
            .filter { it.mimeType == MIME_TYPE_DB }
            .forEach { file ->
                driveRepository.deleteFile(file.id)
            }
    }

    private fun uploadImageFiles(remoteFiles: List<File>, images: List<String>) {
        // The paths are copied so that removeAll does not change the caller's list.
        val imagesToUpload = images.toMutableList()
        // Uploads only images whose file name no remote file has. Paths whose local file no longer
        // exists are skipped.
        imagesToUpload.removeAll { image -> pathMatchesAny(remoteFiles, image) }
        imagesToUpload.forEach { path ->
            val file = java.io.File(path)
            if (!file.exists()) return@forEach
            driveRepository.uploadFile(FileContent(MIME_TYPE_IMAGE_JPEG, file))
        }
    }

    /**
     * Uses the same file-name test as fileNameMatchesAny, with the check reversed: it asks whether
     * a local path already has a remote counterpart.
     */
    private fun pathMatchesAny(remoteFiles: List<File>, imagePath: String): Boolean {
        return remoteFiles.any { file -> java.io.File(imagePath).name == file.name }
    }

    suspend fun saveBackup(): Boolean {
        val trace = FirebasePerformance.startTrace("RemoteBackupSave")
        val saved = withContext(Dispatchers.IO) {
            val remoteFileList = driveRepository.listFiles()
            // Only JPEGs take part in the image sync, while database files are handled from the
            // full listing.
            val remoteImages = remoteFileList.filter { it.mimeType == MIME_TYPE_IMAGE_JPEG }
            val shouldBackupImages = settingsRepository.isRemoteBackupImages
            if (!shouldBackupImages) {
                // An empty list matches no name, so every remote JPEG is deleted.
                deleteStaleFiles(remoteImages, emptyList())
            } else {
                // The paths come from product, component and catalog rows, and blank paths are
                // then dropped.
                val localImages = buildList {
                    addAll(productRepository.getAllProducts().map { it.image })
                    addAll(componentRepository.getAllComponents().map { it.image })
                    addAll(catalogRepository.getAllCatalogs().map { it.image })
                }.filter { !it.isBlank() }

                // Stale images are deleted before the upload step. Passing the same listing to the
                // upload is harmless, because the deleted files match no local name.
                deleteStaleFiles(remoteImages, localImages)
                uploadImageFiles(remoteImages, localImages)
            }
            // The database is uploaded after the image sync, whichever branch ran.
            uploadDatabaseFile(remoteFileList)
            true
        }
        // The trace covers listing, image sync and database upload.
        trace.stop()
        return saved
    }

    private companion object {
        private const val MIME_TYPE_DB = "application/db"
        private const val MIME_TYPE_IMAGE_JPEG = "image/jpeg"
    }
}
