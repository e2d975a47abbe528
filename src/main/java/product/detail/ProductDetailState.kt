package product.detail

import android.net.Uri
import ru.veldabex.telvitro.ui.EditableName

interface ProductDetailState {
    var isShowHints: Boolean
    val images: List<Uri>
    val isVisible: Boolean
    val imageUri: Uri
    var description: String
    var quantity: String
    val isExpanded: Boolean
    val name: String
    var isDeleteEnabled: Boolean
    var isDirty: Boolean
    val notes: String
    val brand: String
    var isSubmitted: Boolean
    val steps: List<IngredientState>
    var isEditing: Boolean
    val isLoading2: Boolean
    val title: EditableName
    val cost: EditableName
    val price: EditableName
    var isSaveEnabled: Boolean
    val tags: List<String>
    val image: String
    var barcode: String
    var isPrintable: Boolean
    val sku: String

    /**
     * Every action has an empty default body, so an implementation overrides only the events it
     * handles and any other call does nothing.
     */
    fun onCalculate(calculation: CostCalculator) {}

    fun onReset() {}

    fun onClear() {}

    fun onUnitChanged() {}

    fun onClearAll() {}

    fun onDeleteClick() {}

    /**
     * Passes the previous text along with the new one, so an implementation can compare the two.
     */
    fun onQuantityChanged(quantity: String, prevQuantity: String) {}

    fun onDismissDialog() {}

    fun addIngredient(ingredient: IngredientState) {}

    fun onEdit() {}

    fun onSaveClick() {}

    fun openPdf(pdfView: PdfView) {}

    fun onImagePicked(uri: Uri?) {}

    fun onEnabledChanged(value: Boolean) {}

    fun onPrint() {}
}
