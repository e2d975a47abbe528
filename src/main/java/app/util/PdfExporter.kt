package app.util

import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.min

/**
 * Export view to pdf document
 */
object PdfExporter {

    /**
     * Control characters 0x00–0x1F are rejected separately in isValidFileNameChar.
     */
    private val invalidFileNameChars = charArrayOf('"', '*', '/', ':', '<', '>', '?', '\\', '|', 0x7F.toChar())

    /**
     * @param sourceView root view
     * @return file path
     */
    suspend fun exportToPdf(sourceView: View?, targetFile: File): File {
        val document = PdfDocument()
        // Rendering stays on the caller's thread; only writing moves to IO. A null or
        // non-ViewGroup view throws here.
        renderGroupToPages(document, sourceView as ViewGroup)
        val file = targetFile.sanitizeFileName()
        withContext(Dispatchers.IO) {
            document.writeDocumentToFile(file = file)
        }
        return file
    }

    /**
     * @param char symbol
     * @return true if char is allowed in file name
     */
    private fun isValidFileNameChar(char: Char): Boolean =
        char !in 0x00.toChar()..0x1F.toChar() && char !in invalidFileNameChars

    /**
     * Write pdf document to file
     * @param file target file
     */
    private fun PdfDocument.writeDocumentToFile(file: File) {
        file.parentFile?.takeIf { !it.exists() }?.let { it.mkdirs() }
        // an existing file that can't be deleted is written over as is
        val deleteFailed = file.exists() && !file.delete()
        var fileOutputStream: FileOutputStream? = null
        try {
            // Writes only over an undeletable file or into a newly created one; otherwise nothing
            // is written, yet the file is still returned.
            if (deleteFailed || file.createNewFile()) {
                fileOutputStream = FileOutputStream(file)
                writeTo(fileOutputStream)
            }
        } catch (exception: IOException) {
            exception.recordError()
            // Rethrown, so a failed write is not returned as an exported file.
            throw exception
        } finally {
            // The document is closed on every path, so it can't be reused after export.
            fileOutputStream?.close()
            close()
        }
    }

    /**
     * @return file with valid characters
     */
    private fun File.sanitizeFileName(): File {
        val length = min(name.length, 100)
        val sanitizedName = StringBuilder(length)
        for (char in name) {
            if (isValidFileNameChar(char)) {
                sanitizedName.append(char)
            } else {
                sanitizedName.append('_')
            }
        }
        return if (name.equals(sanitizedName)) this
        else File(parentFile, sanitizedName.toString())
    }

    /**
     * Render root view
     * @param document pdf document
     * @param viewGroup root view
     */
    private fun renderGroupToPages(document: PdfDocument, viewGroup: ViewGroup) {

        // Content area inside a 597×842 point page; 517 points across 1440 view pixels gives a
        // scale of about 0.359.
        val targetPadding = Rect(40, 40, 557, 802)
        val scale = targetPadding.width() / 1440F

        // Width is forced to exactly 1440 px; the height is UNSPECIFIED, so the view takes
        // its full content height.
        viewGroup.measure(MeasureSpec.makeMeasureSpec(1440, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED)
        viewGroup.layout(0, 0, viewGroup.measuredWidth, viewGroup.measuredHeight)

        var clipBounds = Rect()

        var pageIndex = 1

        while (pageIndex != -1) {
            val viewTanslate = pageIndex > 1
            val pageInfo =
                PdfDocument.PageInfo.Builder(597, 842, pageIndex)
                    .setContentRect(targetPadding)
                    .create()
            ++pageIndex
            val page = document.startPage(pageInfo)
            val canvas = page.canvas
            if (viewTanslate) {
                // Page N is shifted up by the previous page's clip bottom, taken before scaling,
                // so in page units.
                canvas.translate(0f, -clipBounds.bottom.toFloat())
            }
            clipBounds = canvas.clipBounds
            // Bottom of the shown region in view pixels; pages stop once this reaches the view's
            // measured height.
            val pageHeightInViewScale = (clipBounds.bottom / scale).toInt()
            canvas.scale(scale, scale)
            viewGroup.draw(canvas)
            document.finishPage(page)
            if (viewGroup.measuredHeight > pageHeightInViewScale) {
                // Stops at Int.MAX_VALUE so pageIndex can't overflow.
                if (pageIndex == Int.MAX_VALUE) {
                    break
                }
            } else {
                break
            }
        }
    }
}
