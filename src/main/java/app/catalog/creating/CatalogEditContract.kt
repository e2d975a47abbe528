/*
 * The UI writes name and description directly; imagePath has no setter here, so it changes through
 * clearImagePath and the photo callbacks.
 */
package app.catalog.creating

import android.net.Uri
import ru.veldabex.telvitro.ui.EditableName

/**
 * What the catalog dialog shows and calls.
 */
interface CatalogEditContract {
    var name: EditableName
    var description: String
    val imagePath: String

    fun onClose()

    fun onSaveClicked()

    fun clearImagePath()

    fun confirmPhoto(confirmed: Boolean)

    fun createPhotoUri(): Uri

    fun onPhotoPicked(uri: Uri?)
}
