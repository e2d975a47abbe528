/*
 * Visibility flags, catalogName, description and units are plain mutable properties that the
 * screen can set. The title, price, quantity and unit fields are EditableName values the model
 * owns. print takes a ComponentDetailPdfView to render.
 */
package component.editor

import android.net.Uri
import ru.veldabex.telvitro.ui.EditableName

/**
 * What the component editor shows and does; the screen reads it through LocalDetailViewModel.
 */
interface PdfDetailModel {

    val isEditing: Boolean
    val isPaywallVisible: Boolean
    var isPdfSheetVisible: Boolean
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

    fun print(pdfView: ComponentDetailPdfView)

    fun delete()

    fun createCameraImageUri(): Uri

    /**
     * Only a success flag arrives here. No Uri comes with the result.
     */
    fun onImageCaptured(isSuccess: Boolean)

    fun onImagePicked(uri: Uri?)

    fun removeImage()
}
