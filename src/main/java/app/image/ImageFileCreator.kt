/*
 * Creates an empty JPEG file in the cache directory, named after the current time in milliseconds.
 */
package app.image

import app.data.FileRepository
import java.io.File
import java.util.Date

class ImageFileCreator(private val fileRepository: FileRepository) {

    fun createImageFile(): File {
        val fileName = Date().time.toString()
        val imagePath = File(fileRepository.cacheDir, "$fileName.jpg")
        imagePath.createNewFile()
        return imagePath
    }
}
