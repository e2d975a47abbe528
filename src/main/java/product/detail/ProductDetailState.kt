/*
 * Describes the state and actions of a product detail screen: editable names, the ingredient list,
 * cost strings and the flags for what a PDF export includes. Every action has an empty default
 * body and getUris defaults to Uri.EMPTY, so an implementation overrides only what it handles.
 */
package product.detail

import android.net.Uri
import ru.veldabex.telvitro.ui.EditableName

interface ProductDetailState {
    val isEditMode: Boolean
    val isAdsVisible: Boolean
    val title: EditableName
    val quantity: EditableName
    val units: List<String>
    val unit: EditableName
    val ingredients: List<IngredientState>
    val ingredientsCost: String
    var extraCostText: String
    var ndsText: String
    /**
     * Nullable, unlike the other cost strings, so readers must handle a missing value.
     */
    val ndsAmount: String?
    val totalCost: String
    var description: String
    val catalogName: String
    val imagePath: String
    val calculations: List<CostCalculator>
    val isSelectionMode: Boolean
    var isExportDialogVisible: Boolean
    var isImageIncluded: Boolean
    var isIngredientsIncluded: Boolean
    var isExtraCostIncluded: Boolean
    var isNdsIncluded: Boolean
    var isDescriptionIncluded: Boolean
    var isCalculationsIncluded: Boolean

    fun onCalculate(calculation: CostCalculator) {}

    fun onReset() {}

    fun onClear() {}

    fun onIngredientClick(ingredient: IngredientState) {}

    fun onCatalogClick() {}

    fun onDeleteClick() {}

    /**
     * Receives the previous text as well, so an implementation can compare the old and new
     * quantity.
     */
    fun onQuantityChanged(quantity: String, prevQuantity: String) {}

    fun onAddComponentClick() {}

    fun onAddProductClick() {}

    fun onEdit() {}

    fun onSaveClick() {}

    fun onExport(pdfView: ProductPdfView) {}

    fun onImagePicked(uri: Uri?) {}

    fun onEnabledChanged(value: Boolean) {}

    fun onSave() {}

    fun getUris(): Uri = Uri.EMPTY
}
