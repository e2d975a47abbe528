package component.editor

import android.net.Uri
import ru.veldabex.telvitro.ui.EditableName

/**
 * Every action defaults to a no-op. An implementation overrides only the ones it supports, and
 * callers can invoke any of them safely.
 */
interface PdfDetailModel {

    var isEditing: Boolean
    var isVisible: Boolean
    var isPrintable: Boolean
    val isReady: Boolean
    val isExportReady: Boolean

    val pdfName: String
    var fileName: String
    val fileUri: Uri

    val title: EditableName
    val description: String
    val price: EditableName
    val quantity: EditableName
    val unit: EditableName

    val pages: List<*>?

    fun reset() = Unit

    fun setLoading(value: Boolean) = Unit

    fun refresh() = Unit

    fun setFileUri(uri: Uri) = Unit

    fun share() = Unit

    fun open() = Unit

    fun print() = Unit

    fun setPdfView(pdfView: ComponentDetailPdfView) = Unit
}
