/*
 * Backs a product editing screen: it loads an existing product or starts empty, keeps Compose
 * state for the form, the ingredient list, the cost totals and the per-quantity calculations, and
 * then saves, deletes or exports the result. Data comes in through loadData and through the
 * navigator's ingredientInfo and catalogId values. Snapshot flows on the quantity, extra-cost and
 * NDS text reparse those numbers and call recalculateTotals, which rewrites every cost string and
 * each calculation's amount. Camera photos pass through pendingPhotoFile until confirmed, then
 * savedPhotoFile until replaced or cleared. Saving validates the required fields, moves or copies
 * the image into storage and builds a ProductModel whose id is 0 for a new product or a copy.
 */
package product.detail

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import arguments.isCopy
import billing.BillingRepository
import app.catalog.sync.CatalogLookup
import app.component.ComponentLoader
import app.data.FileRepository
import app.product.DeleteProductUseCase
import app.entity.CatalogType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.telvitro.model.CalculationModel
import app.telvitro.model.Ingredient
import app.telvitro.model.IngredientComponent
import app.telvitro.model.IngredientProduct
import app.telvitro.model.ProductModel
import app.telvitro.model.UnitModel
import app.data.ProductRepository
import app.product.SaveProductUseCase
import app.route.CatalogListRoute
import app.route.IngredientsRoute
import app.route.SubscriptionsRoute
import app.route.catalogId
import app.route.ingredientInfo
import app.route.productId
import ru.veldabex.telvitro.navigation.model.IngredientType
import ru.veldabex.telvitro.ui.ComposeViewModel
import ru.veldabex.telvitro.ui.EditableName
import ru.veldabex.telvitro.ui.ValidatedFieldFactory
import app.device.DeviceContext
import app.image.FileMover
import app.image.ImageFileCreator
import app.image.ImageImporter
import app.image.UnitLoader
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import app.util.PdfExporter
import app.util.PriceFormatter
import java.io.File
import java.io.IOException

/**
 * SavedStateHandle is read only during construction, for the product id, the copy flag and the
 * initial catalog id.
 */
@HiltViewModel
class ProductEditViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val androidService: DeviceContext,
    private val fileRepository: FileRepository,
    private val createImageFileUseCase: ImageFileCreator,
    private val copyImageFileFromGalleryUseCase: ImageImporter,
    private val moveImageFromCacheUseCase: FileMover,
    private val getUnitListUseCase: UnitLoader,
    private val getCatalogUseCase: CatalogLookup,
    private val getProductUseCase: ProductRepository,
    private val getComponentUseCase: ComponentLoader,
    private val deleteProductUseCase: DeleteProductUseCase,
    private val saveProductUseCase: SaveProductUseCase,
    private val billingRepository: BillingRepository,
    ) : ComposeViewModel(), ProductDetailState {

    /**
     * Parsed from extraCostText by the flow in onInitialized and stays 0.0 until that flow first
     * emits; totals, export and save all read it.
     */
    private var extraCost: Double = 0.0
    /**
     * Parsed from ndsText, passed as the percentage argument to calculateNds and saved as the
     * product's nds.
     */
    private var ndsPercent: Double = 0.0
    /**
     * Set by getUris before a camera capture; onEnabledChanged either promotes it to
     * savedPhotoFile or deletes it, and then clears it.
     */
    private var pendingPhotoFile: File? = null
    /**
     * A confirmed camera photo that deleteSavedPhoto removes from disk when another image replaces
     * it, the image is cleared or onEdit leaves the screen.
     */
    private var savedPhotoFile: File? = null
    private var outputQuantity: Double = 0.0

    override var isEditMode: Boolean by mutableStateOf(false)
        private set
    /**
     * Read once at construction and never set again, so a premium purchase made while the screen
     * is open does not change it.
     */
    override val isAdsVisible: Boolean by mutableStateOf(!billingRepository.isPremium())
    override val title: EditableName by ValidatedFieldFactory.create()
    override val quantity: EditableName by ValidatedFieldFactory.create()
    override var units: List<String> by mutableStateOf(emptyList())
    override val unit: EditableName by ValidatedFieldFactory.create()
    override val ingredients = mutableStateListOf<IngredientState>()
    override var ingredientsCost: String by mutableStateOf("")
    override var extraCostText: String by mutableStateOf("")
    override var ndsText: String by mutableStateOf("")
    override var ndsAmount: String? by mutableStateOf(null)
    override var totalCost: String by mutableStateOf("")
    override var description: String by mutableStateOf("")
    override var catalogName: String by mutableStateOf("")
    override var imagePath: String by mutableStateOf("")
        private set
    override val calculations = mutableStateListOf<CostCalculator>()
    override var isSelectionMode: Boolean by mutableStateOf(false)
        private set
    override var isExportDialogVisible: Boolean by mutableStateOf(false)
    override var isImageIncluded: Boolean by mutableStateOf(true)
    override var isIngredientsIncluded: Boolean by mutableStateOf(true)
    override var isExtraCostIncluded: Boolean by mutableStateOf(true)
    override var isNdsIncluded: Boolean by mutableStateOf(true)
    override var isDescriptionIncluded: Boolean by mutableStateOf(true)
    override var isCalculationsIncluded: Boolean by mutableStateOf(true)
    var isLoading: Boolean by mutableStateOf(false)
        private set
    private var unitModels: List<UnitModel> = emptyList()
    /**
     * Null means a new product; it also decides whether onDeleteClick can delete anything.
     */
    private val productId: Long? = savedStateHandle.productId
    /**
     * When true, onSave writes with id 0 even if productId is set, so a new product is stored
     * instead of the source being overwritten.
     */
    private val isNewDraft: Boolean = savedStateHandle.isCopy()
    /**
     * 0L stands for no catalog and makes loadCatalogName clear the name without a lookup.
     */
    private var currentId: Long = savedStateHandle.catalogId ?: 0L

    /**
     * The amount is the current per-unit cost; recalculateTotals later overwrites it on every
     * change.
     */
    private fun createCalculation(model: CalculationModel, price: Double): CostCalculator =
        CostCalculator(model).apply {
            amount = price
        }

    private fun createIngredient(ingredient: Ingredient): IngredientState = IngredientState(ingredient)

    private fun collectIngredientItems(): List<Ingredient> = ingredients.map { it.ingredient }

    /**
     * Reads the text fields directly rather than the cached extraCost and ndsPercent, so the
     * result matches the visible text even before the flows have emitted.
     */
    private fun calculateCost(): Double {
        return ProductModel.calculatePricePerUnit(
            PriceFormatter.parse(quantity.value),
            collectIngredientItems(),
            PriceFormatter.parse(extraCostText),
            PriceFormatter.parse(ndsText),
        )
    }

    /**
     * A zero id or a catalog the lookup cannot find both leave the name empty; only the lookup
     * runs on IO.
     */
    private suspend fun loadCatalogName() {
        if (currentId == 0L) {
            catalogName = ""
            return
        }
        val name = withContext(Dispatchers.IO) {
            getCatalogUseCase(currentId)?.name ?: ""
        }
        catalogName = name
    }

    private fun deleteSavedPhoto() {
        savedPhotoFile?.delete()
        savedPhotoFile = null
    }

    /**
     * The NDS row is hidden by a null amount when the tax is zero. For example, items summing to
     * 100.0, an extra cost of 20.0 and an NDS of 12.0 from calculateNds give a total of 132.0,
     * formatted with currency.
     */
    private fun recalculateTotals() {
        val itemsSum = ProductModel.sumIngredientPrices(collectIngredientItems())
        ingredientsCost = PriceFormatter.formatWithCurrency(itemsSum)
        val nds = ProductModel.calculateNds(itemsSum, extraCost, ndsPercent)
        ndsAmount = if (nds > 0.0) PriceFormatter.formatWithCurrency(nds) else null
        totalCost = PriceFormatter.formatWithCurrency(itemsSum + extraCost + nds)
        val cost = calculateCost()
        calculations.forEach { it.amount = cost }
    }

    /**
     * Selection mode stays on while at least one ingredient is still selected.
     */
    override fun onIngredientClick(ingredient: IngredientState) {
        ingredient.selectedState.value = !ingredient.selectedState.value
        isSelectionMode = ingredients.any { it.selectedState.value }
    }

    override fun onCatalogClick() {
        navigator.navigate(CatalogListRoute(CatalogType.PRODUCT, currentId))
    }

    /**
     * With calculations for 1 and 5, changing 5 to 10 turns the 5 entry into 10, changing 5 to 1
     * does nothing because 1 already exists, and typing into a blank field adds a new entry; the
     * cost is used only in that last case.
     */
    override fun onQuantityChanged(quantity: String, prevQuantity: String) {
        val p = PriceFormatter.parse(quantity)
        if (calculations.any { it.getCalculation().quantity == p }) {
            return
        }

        val cost = calculateCost()

        if (prevQuantity.isNotBlank()) {
            val item = calculations.firstOrNull {
                it.getCalculation().quantity == PriceFormatter.parse(prevQuantity)
            } ?: return
            item.updateCalculation(p)
            return
        }

        val calculation = CalculationModel(p)

        calculations.add(createCalculation(calculation, cost))
    }

    /**
     * Non-premium users are sent to the subscriptions screen instead of the export dialog.
     */
    override fun onSaveClick() {
        if (!billingRepository.isPremium()) {
            navigator.navigate(SubscriptionsRoute.INSTANCE)
            return
        }
        isExportDialogVisible = true
    }

    /**
     * Sections the user switched off are passed as null or empty; the extra cost is shown only
     * when included and above zero, while the NDS amount and the total are always passed.
     */
    override fun onExport(pdfView: ProductPdfView) {
        viewModelScope.launch {
            isLoading = true
            val shownExtraCost: Double? = if (isExtraCostIncluded && extraCost > 0.0) extraCost else null
            pdfView.bind(
                title.value,
                if (isImageIncluded) imagePath else null,
                quantity.value,
                unit.value,
                ingredients,
                isIngredientsIncluded,
                shownExtraCost?.let { PriceFormatter.formatWithCurrency(it) },
                if (isNdsIncluded) ndsText else null,
                ndsAmount,
                totalCost,
                if (isDescriptionIncluded) description else null,
                if (isCalculationsIncluded) calculations else emptyList(),
            )
            // A '/' in the title would lead into another folder, so it is written as '_'. A failed
            // write shows nothing and ends the loading.
            val file = try {
                PdfExporter.exportToPdf(
                    pdfView,
                    File(fileRepository.telviTroDir, title.value.replace('/', '_') + ".pdf"),
                )
            } catch (exception: IOException) {
                isLoading = false
                return@launch
            }
            val uri = androidService.getFileUri(file)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/pdf")
            // NO_HISTORY keeps the viewer out of the back stack, and the read grant lets it open
            // the file URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            androidService.startActivitySafely(Intent.createChooser(intent, null))
            isLoading = false
        }
    }

    /**
     * The ids of components already in the list are passed with productId to the picker; the
     * chosen result returns through ingredientInfo in onInitialized.
     */
    override fun onAddComponentClick() {
        val selectedIds = collectIngredientItems()
            .filterIsInstance<IngredientComponent>()
            .map { it.id }
        val route = IngredientsRoute(
            ingredientIdList = selectedIds,
            ingredientType = IngredientType.COMPONENT,
            productId = productId,
        )
        navigator.navigate(route)
    }

    /**
     * Same as onAddComponentClick, but for ingredients that are products.
     */
    override fun onAddProductClick() {
        val selectedIds = collectIngredientItems()
            .filterIsInstance<IngredientProduct>()
            .map { it.id }
        val route = IngredientsRoute(
            ingredientIdList = selectedIds,
            ingredientType = IngredientType.PRODUCT,
            productId = productId,
        )
        navigator.navigate(route)
    }

    /**
     * Removes a confirmed but unsaved camera photo before leaving, so it does not stay on disk.
     */
    override fun onEdit() {
        deleteSavedPhoto()
        navigator.navigateBack()
    }

    /**
     * A true value keeps the pending capture and deletes the previous saved photo; a false value
     * deletes the capture. In both cases the pending file is cleared.
     */
    override fun onEnabledChanged(enabled: Boolean) {
        val file = pendingPhotoFile
        if (file != null) {
            if (enabled) {
                deleteSavedPhoto()
                savedPhotoFile = file
                imagePath = file.absolutePath
            } else {
                file.delete()
            }
        }
        pendingPhotoFile = null
    }

    /**
     * In selection mode only the selected ingredients are removed. Otherwise the stored product is
     * deleted, and only when editing; a new product with nothing selected is left untouched.
     */
    override fun onDeleteClick() {
        if (isSelectionMode) {
            ingredients.removeAll { it.selectedState.value }
            recalculateTotals()
            isSelectionMode = false
        } else if (productId != null) {
            viewModelScope.launch {
                deleteProductUseCase.delete(productId)
                navigator.navigateBack()
            }
        }
    }

    /**
     * loadData starts first but runs asynchronously. Each snapshotFlow emits its current value at
     * once and again when loadData fills the fields, so the totals are recomputed after loading.
     */
    override fun onInitialized() {
        super.onInitialized()
        loadData()
        snapshotFlow { quantity.value }
            .onEach { value ->
                outputQuantity = PriceFormatter.parse(value)
                recalculateTotals()
            }
            .launchIn(viewModelScope)
        snapshotFlow { extraCostText }
            .onEach { value ->
                extraCost = PriceFormatter.parse(value)
                recalculateTotals()
            }
            .launchIn(viewModelScope)
        snapshotFlow { ndsText }
            .onEach { value ->
                ndsPercent = PriceFormatter.parse(value)
                recalculateTotals()
            }
            .launchIn(viewModelScope)
        // Ingredients chosen on the picker screen are loaded and appended here
        navigator.ingredientInfo.filterNotNull()
            .onEach { model ->
                // Only the lookup runs on IO; the list and the totals change on the main thread.
                val ingredient: Ingredient = withContext(Dispatchers.IO) {
                    // Any type other than PRODUCT is loaded as a component.
                    if (model.ingredientType == IngredientType.PRODUCT) {
                        IngredientProduct(getProductUseCase.getProduct(model.ingredientId), model.ingredientQuantity)
                    } else {
                        IngredientComponent(getComponentUseCase.loadComponent(model.ingredientId), model.ingredientQuantity)
                    }
                }
                ingredients.add(createIngredient(ingredient))
                recalculateTotals()
            }
            .launchIn(viewModelScope)
    }

    /**
     * A catalog picked on the catalog list screen replaces the current one when this screen is
     * back in view.
     */
    override fun onResumed() {
        val selectedId = navigator.catalogId.value
        // Comparing with currentId stops repeated resumes from reloading the same catalog name.
        if (selectedId != null && selectedId != currentId) {
            currentId = selectedId
            viewModelScope.launch {
                loadCatalogName()
            }
        }
    }

    /**
     * For an existing product the totals come from the stored values; the snapshot flows then
     * recompute them from the loaded fields.
     */
    private fun loadData() {
        viewModelScope.launch(Dispatchers.IO) {
            unitModels = getUnitListUseCase.getUnits()
            units = unitModels.map { it.name }
            if (productId != null) {
                isEditMode = true
                val product = getProductUseCase.getProduct(productId)
                title.value = product.name
                quantity.value = PriceFormatter.format(product.quantity)
                unit.value = product.unit
                ingredients.addAll(product.ingredients.map { createIngredient(it) })
                var itemsSum = 0.0
                for (ingredient in product.ingredients) {
                    itemsSum += ingredient.price
                }
                ingredientsCost = PriceFormatter.formatWithCurrency(itemsSum)
                // A zero extra cost or NDS leaves the field empty instead of showing 0.
                val productExtraCost: Double? = if (product.extraPrice > 0.0) product.extraPrice else null
                extraCostText = productExtraCost?.let { PriceFormatter.format(it) } ?: ""
                val productNds: Double? = if (product.nds > 0.0) product.nds else null
                ndsText = productNds?.let { PriceFormatter.format(it) } ?: ""
                totalCost = PriceFormatter.formatWithCurrency(product.totalPrice)
                description = product.description
                // The product's own catalog replaces any catalog id from the saved state.
                currentId = product.catalogId
                imagePath = product.image
                // Computed after quantity and ingredients are filled, so the loaded calculations
                // start with the current per-unit cost.
                val cost = calculateCost()
                calculations.addAll(product.calculations.map { createCalculation(it, cost) })
            }
            loadCatalogName()
        }
    }

    /**
     * Creates the file the camera writes into and remembers it as pending until onEnabledChanged
     * decides its fate.
     */
    override fun getUris(): Uri {
        val pendingFile = createImageFileUseCase.createImageFile()
        pendingPhotoFile = pendingFile
        return androidService.getFileUri(pendingFile)
    }

    /**
     * Removes the given calculation from the list.
     */
    override fun onCalculate(calculation: CostCalculator) {
        calculations.remove(calculation)
    }

    /**
     * A null URI means nothing was picked. A gallery URI replaces any saved camera photo, and its
     * string keeps a scheme, which onSave uses to tell it apart from a camera path.
     */
    override fun onImagePicked(uri: Uri?) {
        if (uri == null) {
            return
        }
        deleteSavedPhoto()
        imagePath = uri.toString()
    }

    /**
     * Blank required fields are flagged, and saving stops while any of the three fields is in
     * error, including errors set earlier.
     */
    override fun onSave() {
        if (title.value.isBlank()) title.isError = true
        if (quantity.value.isBlank()) quantity.isError = true
        if (unit.value.isBlank()) unit.isError = true
        if (title.isError || quantity.isError || unit.isError) return
        // Product 7 opened for editing saves as 7; a copy of 7 or a new product saves as 0.
        val resolvedId = if (!isNewDraft && productId != null) productId else 0L
        viewModelScope.launch {
            // Camera photos are moved out of the cache, gallery images are copied
            val photoPath: String = if (imagePath.isBlank()) {
                imagePath
            } else {
                val photoUri = Uri.parse(imagePath)
                // A plain file path has no scheme and is moved from the cache; a URI with a scheme
                // is imported as a copy.
                if (photoUri.scheme == null) {
                    moveImageFromCacheUseCase.moveToStoragePath(imagePath)
                } else {
                    // A failed import gives an empty path, so the product is saved without an
                    // image.
                    copyImageFileFromGalleryUseCase.importImage(photoUri)?.path ?: ""
                }
            }
            // With id 0 the calculation ids are reset too, so a copy does not reuse the source
            // product's calculation ids.
            val product = ProductModel(
                title.value,
                PriceFormatter.parse(quantity.value),
                unit.value,
                extraCost,
                ndsPercent,
                description,
                photoPath,
                currentId,
                collectIngredientItems(),
                calculations.map { if (resolvedId == 0L) it.getCalculation().copy(id = 0) else it.getCalculation() },
                resolvedId,
            )
            // Navigation back happens only after the save call returns.
            saveProductUseCase(product)
            navigator.navigateBack()
        }
    }

    /**
     * Deletes a saved camera photo from disk before clearing the path.
     */
    override fun onClear() {
        deleteSavedPhoto()
        imagePath = ""
    }

    /**
     * Restores all cost strings from the current ingredients, extra cost and NDS.
     */
    override fun onReset() {
        recalculateTotals()
    }
}
