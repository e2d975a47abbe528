/*
 * Restores app data from Drive. It lists the remote files, downloads the last one with the
 * database MIME type into telviTroDir, closes the open database, imports the download into the
 * databases directory and deletes the downloaded copy. It then goes through product, component and
 * catalog rows. For each image path whose local file is missing, it downloads the remote JPEG with
 * the same file name into the images directory and saves that new path on the row. Relinking runs
 * only after the import, so the repositories are read once the imported file is in place.
 */
package app.backup

import app.data.CatalogRepository
import app.data.ComponentRepository
import app.data.DatabaseManager
import app.data.FileRepository
import app.data.ImageStore
import app.data.ProductRepository
import app.drive.DriveRepository
import com.google.api.services.drive.model.File
import com.google.firebase.perf.FirebasePerformance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.inject.Inject

class RemoteBackupRestore @Inject constructor(
    private val driveRepository: DriveRepository,
    private val databaseRepository: DatabaseManager,
    private val fileRepository: FileRepository,
    private val imageRepository: ImageStore,
    private val productRepository: ProductRepository,
    private val componentRepository: ComponentRepository,
    private val catalogRepository: CatalogRepository,
) {
    /**
     * Returns a new path only when the local file is gone and a remote file has the same file
     * name. For example, a missing "/old/dir/a.jpg" with a remote "a.jpg" is downloaded to
     * imagesDir/a.jpg, and that path is returned. It returns null if the file still exists, if no
     * name matches, or if the download left no file.
     */
    private fun restoreImage(path: String, remoteFiles: List<File>): String? {
        val localFile = java.io.File(path)
        if (localFile.exists()) return null
        // Files are matched by file name alone, and the first match wins when names repeat.
        val remoteFile = remoteFiles.firstOrNull { it.name == localFile.name } ?: return null
        val imageFile = java.io.File(imageRepository.imagesDir, remoteFile.name)
        driveRepository.downloadFile(remoteFile.id, imageFile)
        // Whether the file exists is the only check that the download worked.
        return imageFile.path.takeIf { imageFile.exists() }
    }

    private fun relinkMissingImages(remoteFiles: List<File>) {
        // Relinking is a sequential pass over product, component, and catalog rows.
        productRepository
            .getAllProducts()
            .filter { !it.image.isBlank() }
            .forEach { product ->
                val newPath = restoreImage(product.image, remoteFiles) ?: return@forEach
                // Rows whose image still exists or could not be restored are left unchanged.
                productRepository.updateProduct(product.copy(image = newPath))
            }
        componentRepository
            .getAllComponents()
            .filter { !it.image.isBlank() }
            .forEach { component ->
                val newPath = restoreImage(component.image, remoteFiles) ?: return@forEach
                componentRepository.saveComponent(component.copy(image = newPath))
            }
        catalogRepository
            .getAllCatalogs()
            .filter { !it.image.isBlank() }
            .forEach { catalog ->
                val newPath = restoreImage(catalog.image, remoteFiles) ?: return@forEach
                catalogRepository.saveCatalog(catalog.copy(image = newPath))
            }
    }

    /**
     * Returns false, leaving the current database open and untouched, when no remote database file
     * is listed or when its download leaves no local file.
     */
    suspend fun restoreBackup(): Boolean {
        val trace = FirebasePerformance.startTrace("RemoteBackupRestore")
        val restored = withContext(Dispatchers.IO) {
            val remoteFiles = driveRepository.listFiles()
            // Of several database files, the last one in listing order is chosen.
            val databaseFile = remoteFiles.lastOrNull {
                it.mimeType == MIME_TYPE_DB
            } ?: return@withContext false
            // Only JPEG files are candidates for relinking images.
            val remoteImages = remoteFiles.filter { it.mimeType == MIME_TYPE_IMAGE_JPEG }
            val downloadedDatabase = java.io.File(fileRepository.telviTroDir, databaseFile.name)
            driveRepository.downloadFile(databaseFile.id, downloadedDatabase)
            if (!downloadedDatabase.exists()) return@withContext false
            // The database is closed before the import, so the file being replaced is not held
            // open.
            databaseRepository.closeDatabase()
            fileRepository.importToDatabasesDir(downloadedDatabase)
            downloadedDatabase.delete()
            relinkMissingImages(remoteImages)
            true
        }
        // The trace is stopped after both the true and the false outcome.
        trace.stop()
        return restored
    }

    private companion object {
        /**
         * These values match the MIME types RemoteBackupSave uploads with, which is how restore
         * finds those files.
         */
        private const val MIME_TYPE_DB = "application/db"
        private const val MIME_TYPE_IMAGE_JPEG = "image/jpeg"
    }
}
