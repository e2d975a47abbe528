/*
 * Backs a screen that creates or edits a catalog entry, exposing name, description and image path
 * as Compose state. onInitialized either loads an existing entry or takes the parent id and type
 * from navigation arguments. Photos pass through two slots: createPhotoUri fills pendingPhotoFile,
 * confirmPhoto promotes it to savedPhotoFile and the image path, and replacing, clearing or
 * closing deletes the earlier saved file. On save, the image is moved from cache or imported from
 * the gallery on the IO dispatcher, the save use case runs, and navigation goes back.
 */
package app.catalog.creating

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.catalog.save.SaveCatalogUseCase
import app.catalog.sync.CatalogLookup
import app.device.DeviceContext
import app.entity.CatalogType
import app.image.FileMover
import app.image.ImageFileCreator
import app.image.ImageImporter
import app.route.catalogId
import app.route.catalogInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.veldabex.telvitro.ui.ComposeViewModel
import ru.veldabex.telvitro.ui.EditableName
import ru.veldabex.telvitro.ui.ValidatedFieldFactory

@HiltViewModel
class CatalogEditViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val androidService: DeviceContext,
    private val createImageFileUseCase: ImageFileCreator,
    private val copyImageFileFromGalleryUseCase: ImageImporter,
    private val moveImageFromCacheUseCase: FileMover,
    private val getCatalogUseCase: CatalogLookup,
    private val saveCatalogUseCase: SaveCatalogUseCase
) : ComposeViewModel(), CatalogEditContract {

    /**
     * Zero means create mode, and onInitialized branches on it.
     */
    private val catalogId = savedStateHandle.catalogId ?: 0L
    /**
     * Stays -1 until onInitialized copies the parentId of the loaded entry or of the navigation
     * argument, and is passed unchanged to the save use case.
     */
    private var savedId = -1L
    /**
     * Reading this before onInitialized assigns it throws, so a save must come after
     * initialization, in edit mode after the load coroutine has finished.
     */
    private var catalogType by Delegates.notNull<CatalogType>()
    /**
     * Holds the camera target file between createPhotoUri and confirmPhoto.
     */
    private var pendingPhotoFile: File? = null
    /**
     * A confirmed camera file still in cache, deleted whenever another image replaces it.
     */
    private var savedPhotoFile: File? = null

    private val nameState = ValidatedFieldFactory.create()
    private val descriptionState = mutableStateOf("")
    private val imagePathState = mutableStateOf("")

    override var name: EditableName by nameState
    override var description: String by descriptionState
    override val imagePath: String by imagePathState

    private fun deleteTempFile() {
        savedPhotoFile?.delete()
        savedPhotoFile = null
    }

    private fun setImagePath(path: String) {
        imagePathState.value = path
    }

    override fun onClose() {
        deleteTempFile()
        appNavigator.goBack()
    }

    override fun onSaveClicked() {
        // A blank name only flags the field and skips saving.
        if (name.value.isBlank()) {
            name.isError = true
            return
        }

        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // A blank path passes through unchanged, so the entry is saved with no image.
                val savedImagePath = if (imagePath.isNotBlank()) {
                    val imageUri = Uri.parse(imagePath)
                    // A path without a scheme is a cached camera file; anything else comes from the gallery
                    if (imageUri.scheme == null) {
                        moveImageFromCacheUseCase.moveToStoragePath(imagePath)
                    } else {
                        // If the import yields null, the saved path becomes an empty string.
                        copyImageFileFromGalleryUseCase.importImage(imageUri)?.path
                            .orEmpty()
                    }
                } else {
                    imagePath
                }
                saveCatalogUseCase.execute(
                    id = catalogId,
                    savedId = savedId,
                    name = name.value,
                    description = description,
                    type = catalogType,
                    imagePath = savedImagePath
                )
            }

            // Runs only after the IO block returns, so the screen closes after the save completes.
            appNavigator.goBack()
        }
    }

    override fun clearImagePath() {
        setImagePath("")
        deleteTempFile()
    }

    override fun confirmPhoto(confirmed: Boolean) {
        // With no pending file this only resets the slot.
        pendingPhotoFile?.let { file ->
            if (confirmed) {
                // Drops the previously confirmed photo so the cache keeps one file at most.
                deleteTempFile()
                savedPhotoFile = file
                setImagePath(file.absolutePath)
            } else {
                // A rejected capture has its file removed at once.
                file.delete()
            }
        }
        pendingPhotoFile = null
    }

    override fun createPhotoUri(): Uri {
        val file = createImageFileUseCase.createImageFile()
        pendingPhotoFile = file
        return androidService.getFileUri(file)
    }

    override fun onPhotoPicked(uri: Uri?) {
        // A null uri, as from a cancelled picker, leaves all state unchanged.
        uri ?: return
        // The gallery choice replaces any camera photo; its uri string has a scheme, which routes
        // it to import on save.
        deleteTempFile()
        setImagePath(uri.toString())
    }

    override fun onInitialized() {
        if (catalogId != 0L) {
            viewModelScope.launch(Dispatchers.IO) {
                // Throws if no catalog exists for the id.
                val catalog = checkNotNull(getCatalogUseCase(catalogId))
                savedId = catalog.parentId
                name = EditableName(catalog.name)
                description = catalog.description
                setImagePath(catalog.image)
                catalogType = catalog.type
            }
        } else {
            // Create mode requires the catalogInfo argument and throws without it.
            val catalogInfo = checkNotNull(savedStateHandle.catalogInfo)
            savedId = catalogInfo.parentId
            catalogType = catalogInfo.type
        }
    }
}
