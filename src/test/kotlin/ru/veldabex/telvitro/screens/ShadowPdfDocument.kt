/*
 * The shadow's calls follow PdfDocument's order: startPage, drawing on the page's canvas,
 * finishPage, then writeTo and close. The drawn pixels are kept nowhere; only the count of
 * finished pages reaches the output.
 */
package ru.veldabex.telvitro.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric has no PDF writer behind PdfDocument, so a test that exports a sheet uses this
 * shadow: each page is drawn on a bitmap of the page's size, and the file holds a PDF header, the
 * number of pages and the end mark.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private var pages = 0

    @Implementation
    protected fun __constructor__() = Unit

    @Implementation
    protected fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val canvas = Canvas(Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888))
        // Page's constructor isn't public, so reflection builds a Page around the bitmap canvas.
        return PdfDocument.Page::class.java
            .getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }
            .newInstance(canvas, info)
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        // Only finished pages count; a page that is started but never finished is left out of the
        // output.
        pages++
    }

    @Implementation
    protected fun writeTo(out: OutputStream) = out.write("%PDF-1.4\n% pages: $pages\n%%EOF\n".toByteArray())

    @Implementation
    protected fun close() = Unit
}
