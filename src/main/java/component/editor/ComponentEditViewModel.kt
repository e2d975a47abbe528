/*
 * Backs an editor screen for one component: it starts blank or loads a stored component, keeps the
 * form fields as Compose state, and saves, deletes or exports the component as a PDF.
 * onInitialized loads the unit names and, when a source id is present, fills the fields; onResumed
 * picks up a catalog chosen on the catalog list screen and reloads its name. Images pass through
 * imagePath: a camera capture sets an absolute file path, a gallery pick sets a URI string, and
 * save turns either form into a stored path. savedImageFile tracks only a confirmed camera file,
 * so it can be deleted when it is replaced or removed, or when the editor closes.
 */
package component.editor

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.net.toUri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import arguments.isCopy
import billing.BillingRepository
import app.catalog.sync.CatalogLookup
import app.component.ComponentRefresher
import app.component.ComponentLoader
import app.device.DeviceContext
import app.entity.CatalogType
import app.image.FileMover
import app.image.ImageFileCreator
import app.image.ImageImporter
import app.image.UnitLoader
import app.telvitro.model.ComponentModel
import app.telvitro.model.UnitModel
import app.route.CatalogListRoute
import app.route.catalogId
import app.route.componentId
import app.route.setComponentId
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import ru.veldabex.telvitro.ui.ComposeViewModel
import ru.veldabex.telvitro.ui.validatedFieldState
import saving.SaveComponentUseCase
import app.data.FileRepository
import app.util.PdfExporter
import app.util.PriceFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

@HiltViewModel
class ComponentEditViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val androidService: DeviceContext,
    private val fileRepository: FileRepository,
    private val createImageFileUseCase: ImageFileCreator,
    private val copyImageFileFromGalleryUseCase: ImageImporter,
    private val moveImageFromCacheUseCase: FileMover,
    private val getComponentUseCase: ComponentLoader,
    private val getUnitListUseCase: UnitLoader,
    private val getCatalogUseCase: CatalogLookup,
    private val deleteComponentUseCase: ComponentRefresher,
    private val saveComponentUseCase: SaveComponentUseCase,
    private val billingRepository: BillingRepository
): ComposeViewModel(), PdfDetailModel {

    /**
     * Null means a new component, so delete then does nothing.
     */
    private val sourceId = savedStateHandle.componentId //edited or copied component
    private val isCopy = savedStateHandle.isCopy()
    /**
     * Zero means no catalog, and loadCatalogName then clears catalogName.
     */
    private var catalogId = savedStateHandle.catalogId ?: 0L

    override var isEditing by mutableStateOf(false); private set
    /**
     * Read from billing once, when the view model is created.
     */
    override val isPaywallVisible by mutableStateOf(!billingRepository.hasPurchased())
    override val title by validatedFieldState()
    override val quantity by validatedFieldState()
    override var units by mutableStateOf(emptyList<String>()) //unit names
    override val unit by validatedFieldState()
    override val price by validatedFieldState()
    override var description by mutableStateOf("")
    override var catalogName by mutableStateOf("") //parent catalog name
    override var imagePath by mutableStateOf(""); private set
    override var isPdfSheetVisible by mutableStateOf(false)
    override var isImageVisible by mutableStateOf(true) //image included in pdf
    override var isDescriptionVisible by mutableStateOf(true) //description included in pdf
    var isLoading by mutableStateOf(false); private set

    private var unitList = emptyList<UnitModel>()
    private var tempImageFile: File? = null //camera output awaiting confirmation
    private var savedImageFile: File? = null //confirmed camera image

    override fun openCatalogList() {
        appNavigator.navigate(CatalogListRoute(CatalogType.COMPONENT, catalogId))
    }

    override fun save() {
        // All four fields are flagged before the check below, so every blank field shows its error
        // at once, not only the first.
        title.apply { if (value.isBlank()) isError = true }
        quantity.apply { if (value.isBlank()) isError = true }
        unit.apply { if (value.isBlank()) isError = true }
        price.apply { if (value.isBlank()) isError = true }
        if (title.isError || quantity.isError || unit.isError || price.isError) return

        viewModelScope.launch {
            // A blank path stays blank. A path with no URI scheme is a camera file and is moved
            // out of the cache. Anything with a scheme, such as a content URI, is imported, and a
            // null import result gives an empty path.
            val copiedImage = when {
                imagePath.isBlank() -> imagePath
                imagePath.toUri().scheme == null -> moveImageFromCacheUseCase.moveToStoragePath(
                    imagePath
                )

                else -> copyImageFileFromGalleryUseCase
                    .importImage(imagePath.toUri())
                    ?.path.orEmpty()
            }

            // Quantity and price are parsed back with PriceFormatter from the text that
            // onInitialized produced with format and formatWithCurrency.
            val component = ComponentModel(
                name = title.value,
                quantity = PriceFormatter.parse(quantity.value),
                unit = unit.value,
                price = PriceFormatter.parse(price.value),
                description = description,
                image = copiedImage,
                catalogId = catalogId,
                id = if (!isCopy) sourceId ?: 0L else 0L,
            )
            // On a new component or a copy, the model carries id 0, so saving creates a record
            // instead of overwriting sourceId.
            val id = saveComponentUseCase.save(component)
            // The saved id goes back to the previous screen as the navigation result.
            appNavigator.backWithResult { it.setComponentId(id) }
        }
    }

    override fun close() {
        // A confirmed camera file is still only in cache storage until save moves it, so leaving
        // without saving deletes it.
        deleteSavedImage()
        appNavigator.back()
    }

    override fun print(pdfView: ComponentDetailPdfView) {
        viewModelScope.launch {
            isLoading = true
            // The image and the description are passed as null when they are switched off in the
            // PDF sheet.
            pdfView.fillPdf(
                title.value,
                imagePath.takeIf { isImageVisible },
                quantity.value,
                unit.value,
                price.value,
                description.takeIf { isDescriptionVisible }
            )
            val pdfDir = fileRepository.telviTroDir
            // A '/' in the title would lead into another folder, so it is written as '_'.
            val pdfFile = File(pdfDir, "${title.value.replace('/', '_')}.pdf")

            // A failed write shows nothing and ends the loading.
            val uri = try {
                PdfExporter
                    .exportToPdf(
                        sourceView = pdfView,
                        targetFile = pdfFile
                    )
                    .let { androidService.getFileUri(it) }
            } catch (exception: IOException) {
                isLoading = false
                return@launch
            }
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                // NO_HISTORY keeps the viewer off the back stack, and the read grant lets the
                // chosen app open the file URI.
                flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            // The chooser lets the user pick the PDF viewer.
            androidService.startActivitySafely(Intent.createChooser(intent, null))
            isLoading = false
        }
    }

    override fun delete() {
        if (sourceId == null) return
        viewModelScope.launch {
            deleteComponentUseCase.delete(sourceId)
            appNavigator.back()
        }
    }

    /**
     * The camera writes into this new file, which stays in tempImageFile until onImageCaptured
     * confirms or discards it.
     */
    override fun createCameraImageUri(): Uri = createImageFileUseCase.createImageFile().run {
        tempImageFile = this
        androidService.getFileUri(this)
    }

    override fun onImageCaptured(isSuccess: Boolean) {
        // On success the previous camera file is deleted and the new one is adopted; on failure
        // the new file is deleted. With no pending file nothing happens, and the pending reference
        // is cleared either way.
        tempImageFile?.let { file ->
            if (isSuccess) {
                deleteSavedImage()
                savedImageFile = file
                imagePath = file.absolutePath
            } else {
                file.delete()
            }
        }
        tempImageFile = null
    }

    override fun onImagePicked(uri: Uri?) {
        if (uri == null) return
        // A gallery pick replaces any camera file. The URI string keeps its scheme, so save
        // imports it rather than moving it.
        deleteSavedImage()
        imagePath = uri.toString()
    }

    override fun removeImage() {
        deleteSavedImage()
        imagePath = ""
    }

    override fun onResumed() {
        super.onResumed()
//      catalog chosen on the catalog list screen
        appNavigator.catalogId.value?.run {
            // This overrides the catalog id, including one taken from the loaded component.
            catalogId = this
            viewModelScope.launch {
                loadCatalogName()
            }
        }
    }

    override fun onInitialized() {
        // Units and the component are read off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            unitList = getUnitListUseCase.getUnits()
            units = unitList.map { it.name }

            if (sourceId != null) {
//              load existing component for viewing / editing
                isEditing = true
                val component = getComponentUseCase.loadComponent(sourceId)

                title.value = component.name
                quantity.value = PriceFormatter.format(component.quantity)
                unit.value = component.unit
                price.value = PriceFormatter.formatWithCurrency(component.price)
                description = component.description
                imagePath = component.image
                // The stored catalog replaces any catalog id passed in the arguments.
                catalogId = component.catalogId
            }
            
            loadCatalogName()
        }
    }

    private suspend fun loadCatalogName(){
        // A nonzero id whose catalog is not found makes checkNotNull throw IllegalStateException.
        if (catalogId != 0L) catalogName = withContext(Dispatchers.IO) {
            checkNotNull(getCatalogUseCase(catalogId)).name
        } else catalogName = ""
    }

    private fun deleteSavedImage() {
        // Only a camera file taken in this editor is deleted; gallery images and already stored
        // image paths are left alone.
        savedImageFile?.delete()
        savedImageFile = null
    }
}
