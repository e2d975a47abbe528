/*
 * Moves a file into the image store's directory on the IO dispatcher and returns the path where
 * the file ends up. Files outside the cache directory are left alone. The string overload wraps
 * the path in a File and delegates.
 */
package app.image

import app.data.FileRepository
import app.data.ImageStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileMover(
    private val fileRepository: FileRepository,
    private val imageRepository: ImageStore
) {

    suspend fun moveToStorage(file: File): String {
        return withContext(Dispatchers.IO) {
            // Only files from the cache directory are moved into image storage.
            if (file.parentFile == fileRepository.cacheDir) {
                val imageFile = File(imageRepository.imagesDir, file.name)
                if (file.renameTo(imageFile)) {
                    imageFile.path
                } else {
                    // A failed rename leaves the file in the cache, so its old path is returned
                    // instead of the target.
                    file.path
                }
            } else {
                file.path
            }
        }
    }

    suspend fun moveToStoragePath(path: String): String {
        val file = File(path)
        return moveToStorage(file)
    }
}
