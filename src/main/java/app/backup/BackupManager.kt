/*
 * Builds a local backup archive of the database and the images directory. saveLocalBackup runs on
 * the IO dispatcher and works in order. It first copies each product, component and catalog image
 * into the images directory, saving any changed path and compressing the image. It then removes
 * image files whose names no record uses, closes the database, and zips the database file with
 * every image into a timestamped file. Any exception is logged and yields null.
 */
package app.backup

import app.data.CatalogRepository
import app.data.ComponentRepository
import app.data.DatabaseManager
import app.data.FileRepository
import app.data.ImageStore
import app.data.ProductRepository
import app.perf.PerformanceTracer
import app.util.ErrorLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

class BackupManager @Inject constructor(
    private val databaseRepository: DatabaseManager,
    private val fileRepository: FileRepository,
    private val imageRepository: ImageStore,
    private val productRepository: ProductRepository,
    private val componentRepository: ComponentRepository,
    private val catalogRepository: CatalogRepository
) {
    /**
     * The pattern puts date before time with an underscore between, so archive names sort by
     * creation time.
     */
    private val dateFormat by lazy {
        SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    }

    suspend fun saveLocalBackup(): File? {
        // The trace is stopped after withContext returns, on success and on a caught failure
        // alike.
        val trace = PerformanceTracer.startTrace("LocalBackupSave")
        val result = withContext(Dispatchers.IO) {
            try {
                // The paths are fixed before the sweep, so the sweep compares against the updated
                // paths these calls save.
                fixAllImagePaths()
                deleteUnusedFiles()
                // The database is closed before its file is read into the archive; nothing here
                // reopens it.
                databaseRepository.closeDatabase()
                createBackupZip()
            } catch (e: Exception) {
                ErrorLogger.recordError(e)
                null
            }
        }
        trace.stop()
        return result
    }

    private fun deleteUnusedFiles() {
        val imagesDir = imageRepository.imagesDir
        // If the images directory cannot be listed, nothing is deleted. The directory lists file
        // names, so the stored image paths are compared by their names.
        val allFiles = imagesDir.list()?.toMutableList() ?: return
        // A blank image path gives an empty name, which matches no listed file, so it protects
        // nothing.
        allFiles.removeAll(productRepository.getAllProducts().map { File(it.image).name })
        allFiles.removeAll(componentRepository.getAllComponents().map { File(it.image).name })
        allFiles.removeAll(catalogRepository.getAllCatalogs().map { File(it.image).name })
        // The result of delete is ignored, so a file that cannot be removed simply stays.
        allFiles.forEach { fileName -> File(imagesDir, fileName).delete() }
    }

    // On an I/O error the partial archive is deleted and the error rethrown, so no File is returned.
    private suspend fun createBackupZip(): File = withContext(Dispatchers.IO) {
        val timestamp = dateFormat.format(Date())
        // Two backups made within the same second share a name, and FileOutputStream overwrites
        // the earlier one.
        val backupFile = File(fileRepository.telviTroDir, "backup_${timestamp}.zip")

        ZipOutputStream(FileOutputStream(backupFile)).use { zipOutput ->
            try {
                val dbFile = databaseRepository.getDatabaseFile()
                addFileToZip(zipOutput, dbFile.name, dbFile)

                // A null listing adds no images, and the database entry is still written. Entries
                // go under an images/ prefix.
                imageRepository.imagesDir.listFiles()?.forEach { imageFile ->
                    addFileToZip(zipOutput, "images/${imageFile.name}", imageFile)
                }
            } catch (e: IOException) {
                ErrorLogger.recordError(e)
                backupFile.delete()
                throw e
            }
        }
        backupFile
    }

    private fun addFileToZip(zipOutput: ZipOutputStream, entryName: String, file: File) {
        // Unreadable files are skipped without an entry. putNextEntry closes the previous entry,
        // and closing the stream closes the last one.
        if (file.canRead()) {
            zipOutput.putNextEntry(ZipEntry(entryName))
            zipOutput.write(file.readBytes())
        }
    }

    /**
     * coroutineScope returns only after all three launches finish. A failure in one cancels the
     * others and is rethrown to saveLocalBackup.
     */
    private suspend fun fixAllImagePaths(): Unit = coroutineScope {
        launch { fixProductImagePaths() }
        launch { fixComponentImagePaths() }
        launch { fixCatalogImagePaths() }
    }

    private fun fixProductImagePaths() {
        productRepository.getAllProducts().forEach { product ->
            val newPath = imageRepository.copyPathToImagesDir(product.image)
            // The record is saved only when the copy returned a different path. Compression runs
            // for any non-blank path, even when it is unchanged.
            if (product.image != newPath) {
                productRepository.updateProduct(product.copy(image = newPath))
            }
            if (!newPath.isBlank()) {
                imageRepository.compressImage(newPath)
            }
        }
    }

    private fun fixComponentImagePaths() {
        componentRepository.getAllComponents().forEach { component ->
            val newPath = imageRepository.copyPathToImagesDir(component.image)
            if (component.image != newPath) {
                // Same steps as for products, saved through saveComponent.
                componentRepository.saveComponent(component.copy(image = newPath))
            }
            if (!newPath.isBlank()) {
                imageRepository.compressImage(newPath)
            }
        }
    }

    private fun fixCatalogImagePaths() {
        catalogRepository.getAllCatalogs().forEach { catalog ->
            val newPath = imageRepository.copyPathToImagesDir(catalog.image)
            if (catalog.image != newPath) {
                // Same steps as for products, saved through saveCatalog.
                catalogRepository.saveCatalog(catalog.copy(image = newPath))
            }
            if (!newPath.isBlank()) {
                imageRepository.compressImage(newPath)
            }
        }
    }

    private companion object
}
