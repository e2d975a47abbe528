package component.editor

import android.net.Uri
import ru.veldabex.telvitro.ui.EditableName

/** The component editor's contract under the name its view model implements. */
typealias EditableScreen = PdfDetailModel

/**
 * What the component editor shows and does; the screen reads it through LocalDetailViewModel.
 */
interface PdfDetailModel {

    val isEditing: Boolean
    val isPaywallVisible: Boolean
    var isReady: Boolean
    var isImageVisible: Boolean
    var isDescriptionVisible: Boolean

    var catalogName: String
    val imagePath: String

    val title: EditableName
    var description: String
    val price: EditableName
    val quantity: EditableName
    val unit: EditableName

    var units: List<String>

    fun openCatalogList()

    fun save()

    fun close()

    fun print(pdfView: PdfDetailView)

    fun delete()

    fun createCameraImageUri(): Uri

    fun onImageCaptured(isSuccess: Boolean)

    fun onImagePicked(uri: Uri?)

    fun removeImage()
}
