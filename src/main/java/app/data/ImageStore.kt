/*
 * Keeps images in an images folder under the repository's files directory and shrinks them in
 * place. compressImage re-encodes a file as JPEG at quality 75 and marks it with an EXIF
 * compression tag, which later calls check so that files already handled are skipped. The copy
 * methods bring a file into the folder and return its new path, or an empty string for a blank or
 * missing source.
 */
package app.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File

class ImageStore(private val fileRepository: FileRepository) {

    val imagesDir: File by lazy {
        resolveImagesDir()
    }

    private fun resolveImagesDir(): File {
        return File(fileRepository.filesDir, "images").apply {
            mkdirs()
        }
    }

    private fun writeCompressionTag(imagePath: String) {
        val exifInterface = ExifInterface(imagePath)
        exifInterface.setAttribute(
            ExifInterface.TAG_COMPRESSION,
            "7"
        )
        exifInterface.saveAttributes()
    }

    fun compressImage(imagePath: String) {
        val imageFile = File(imagePath)
        if (imageFile.exists().not()) return
        // Compression tag value written after recompression
        val jpg = 7
        // A tag equal to jpg, the value writeCompressionTag stores, skips re-encoding; files
        // without the tag read as 1 and are processed.
        if (ExifInterface(imagePath)
                .getAttributeInt(ExifInterface.TAG_COMPRESSION, 1) == jpg
        ) {
            // Already compressed image
            return
        }
        val stream = ByteArrayOutputStream()
        val bitmap = BitmapFactory.decodeFile(imageFile.path)
        if (bitmap == null) return
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream)) {
            val byteArray = stream.toByteArray()
            imageFile.writeBytes(byteArray)
            // The tag is written after writeBytes because the freshly encoded bytes replace any
            // EXIF data the file had before.
            writeCompressionTag(imagePath)
        }
    }

    fun copyFileToImagesDir(image: File): String {
        if (image.exists().not()) return ""
        // A file already inside imagesDir is returned as is; otherwise any file of the same name
        // there is overwritten.
        if (image.parent == imagesDir.path) {
            // Nothing to copy
            return image.path
        }
        val imageName = image.name
        val file = File(imagesDir, imageName)
        image.inputStream().use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.path
    }

    fun copyPathToImagesDir(imagePath: String): String {
        return if (imagePath.isBlank()) {
            ""
        } else {
            copyFileToImagesDir(File(imagePath))
        }
    }
}
