/*
 * Copies the content behind a Uri into the image store directory on the IO dispatcher. The copy is
 * named from the current time plus the source's display name without its extension, which is found
 * through a content resolver query. The new file is returned, or null when no input stream is
 * available.
 */
package app.image

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import app.data.ImageStore
import app.device.DeviceContext
import app.util.ErrorLogger
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageImporter(
    private val androidService: DeviceContext,
    private val imageRepository: ImageStore
) {

    suspend fun importImage(uri: Uri): File? {
        return withContext(Dispatchers.IO) {
            val contentResolver = androidService.context.contentResolver
            val fileName = Date().time.toString()
            val originalName = queryDisplayName(contentResolver, uri)
            // A display name "photo.jpg" at time 123 gives "123.photo". A null name gives
            // "123.null".
            val file = File(imageRepository.imagesDir, "$fileName.$originalName")
            // When openInputStream returns null the whole block yields null, and the output file
            // is never opened.
            contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { output ->
                    input.copyTo(output)
                }
                file
            }
        }
    }

    private fun queryDisplayName(contentResolver: ContentResolver, uri: Uri): String? {
        val returnCursor = contentResolver.query(
            uri,
            arrayOf(OpenableColumns.DISPLAY_NAME),
            null,
            null,
            null
        )
        return returnCursor?.let { cursor ->
            try {
                cursor.moveToFirst()
                // An empty cursor makes getString throw, which the catch turns into null. A name
                // without a dot is kept whole.
                File(cursor.getString(0)).name.substringBeforeLast('.')
            } catch (e: Exception) {
                ErrorLogger.logError(e)
                null
            } finally {
                cursor.close()
            }
        }
    }
}
