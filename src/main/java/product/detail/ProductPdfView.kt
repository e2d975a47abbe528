/*
 * Each bind call replaces the whole Compose content with productDetailPdf, built from the
 * arguments passed through unchanged and in the same order; a later call discards the earlier
 * sheet.
 */
package product.detail

import android.content.Context
import ru.veldabex.telvitro.ui.PdfComposeView

/** The product's PDF sheet, filled by bind and then drawn by the PDF exporter. */
class ProductPdfView(context: Context) : PdfComposeView(context) {

    fun bind(
        title: String,
        imageUrl: String?,
        quantity: String,
        unit: String,
        ingredients: List<IngredientState>,
        showIngredientPrices: Boolean,
        extraCost: String?,
        nds: String?,
        ndsAmount: String?,
        total: String,
        description: String?,
        calculations: List<CostCalculator>,
    ) {
        setContent {
            productDetailPdf(
                title, imageUrl, quantity, unit, ingredients, showIngredientPrices, extraCost, nds,
                ndsAmount, total, description, calculations,
            )
        }
    }
}
