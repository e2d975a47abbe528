/*
 * Restores app data from a backup the user picked. The content behind the uri is copied into the
 * cache dir under its last path segment, then handled by its extension. A "db" file is validated
 * and moved over the live database file. A "zip" is unpacked into a cache "backup" dir, and its
 * first top-level "db" file goes through the same replacement. Only when that succeeds does a
 * bundled images folder replace the image store's directory, after which the DAOs rewrite image
 * references.
 */
package app.backup

import android.net.Uri
import app.data.DatabaseManager
import app.data.ImageStore
import app.device.DeviceContext
import app.perf.PerformanceTracer
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipException
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.inject.Inject

class LocalBackupRestore @Inject constructor(
    private val androidService: DeviceContext,
    private val databaseRepository: DatabaseManager,
    private val imageRepository: ImageStore,
) {
    /**
     * Returns false when the uri has no last path segment, the extension is neither "db" nor
     * "zip", or the chosen restore path fails; the trace is stopped in every case.
     */
    suspend fun restoreFromUri(uri: Uri): Boolean {
        val trace = PerformanceTracer.startTrace("LocalBackupRestore")
        val backupSuccessful = withContext(Dispatchers.IO) {
            // Copy the content behind the uri into a cache file
            val backupResultFile = File(
                androidService.context.cacheDir,
                uri.lastPathSegment?.substringAfterLast("/") ?: return@withContext false
            )

            backupResultFile.createNewFile()
            androidService.context.contentResolver
                .openInputStream(uri)
                ?.use { input ->
                    FileOutputStream(backupResultFile).use { output ->
                        input.copyTo(output)
                    }
                }

            if (!backupResultFile.exists())
                return@withContext false

            // File.extension is compared case-sensitively, so "backup.DB" falls into the else
            // branch and yields false.
            return@withContext when (backupResultFile.extension) {
                "db" -> replaceDatabase(backupResultFile)
                "zip" -> restoreFromZip(backupResultFile)
                else -> false
            }
        }

        trace.stop()
        return backupSuccessful
    }

    /**
     * The source is deleted whatever validation says, so a rejected cache copy never outlives this
     * call.
     */
    private suspend fun replaceDatabase(sourceFile: File): Boolean {
        val success = databaseRepository.validateDatabaseFile(sourceFile)
        if (success) {
            val target = databaseRepository.getDatabaseFile()
            // The live database file is removed first so that renameTo can take its place.
            target.delete()
            sourceFile.renameTo(target)
        }
        sourceFile.delete()
        return success
    }

    private suspend fun restoreFromZip(zipFile: File): Boolean {
        return withContext(Dispatchers.IO) {
            // Create temp dir
            val dir = File(androidService.context.cacheDir, "backup")
            dir.mkdirs()

            // Extract zip to temp dir; a file that is not a zip archive is no backup
            val zip = try {
                // ZipFile reads the archive's central directory here, so a non-zip file fails
                // before anything is extracted.
                ZipFile(zipFile)
            } catch (e: ZipException) {
                zipFile.delete()
                return@withContext false
            }
            zip.use { zip.entries().toList()
                .forEach {
                    zip.getInputStream(it).use { input ->
                        val newFile = File(dir, it.name)
                        // Skip entries whose path would lead outside the temp dir
                        if (!newFile.canonicalPath.startsWith(dir.canonicalPath + File.separator)) return@use
                        newFile.parentFile?.mkdirs()
                        newFile.createNewFile()
                        // Each entry is read fully into memory before it is written out.
                        newFile.writeBytes(input.readBytes())
                    }
                }
            }

            // Delete zip file
            zipFile.delete()

            // Get database file
            val success = dir.listFiles { file: File -> isDatabaseFile(file) }?.firstOrNull()?.let {
                // listFiles only looks at the top level of the temp dir, so a database inside a
                // subfolder is not found and success stays false.
                replaceDatabase(it)
            } ?: false

            if (success) {
                // Relocate images
                val currentImages = imageRepository.imagesDir
                // The backup's images folder must share the live folder's name, e.g. imagesDir
                // ".../images" needs an "images/" entry in the zip.
                val images = File(dir, currentImages.name)
                if (images.exists()) {
                    // Deleting before copying makes the restored folder replace the old one rather
                    // than merge with it.
                    currentImages
                        .deleteRecursively()

                    images.copyRecursively(
                        currentImages,
                        overwrite = true
                    )

                    // Clean database image references
                    databaseRepository.getProductDao().updateImagePaths(currentImages.path)
                    databaseRepository.getComponentDao().deleteByName(currentImages.path)
                    databaseRepository.getCatalogDao().fixImagePaths(currentImages.path)
                }
            }

            // Clean up
            dir.deleteRecursively()

            // The result reflects only the database replacement; image relocation does not change
            // it.
            return@withContext success
        }
    }

    /**
     * Matches by extension alone, so any top-level file ending in ".db" counts as the database.
     */
    private fun isDatabaseFile(file: File): Boolean {
        return file.extension == "db"
    }
}
