/*
 * Keeps the composable lambdas used by the product detail screen as fields of one object, so each
 * read returns the same lambda instance instead of building a new one. Five lazy-list item lambdas
 * each render one block of the detail list. Two render an indicator icon with different tints. The
 * rest render the detail content or the PDF configuration sheet, the last one inside a stub state.
 */
package product.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.designsystem.AppIcon
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import palette.AppColors
import ru.veldabex.telvitro.ui.EditableName
import theme.AppIcons
import designsystem.compose.forDark

internal object ProductDetailComposables {

    /**
     * Centres a progress indicator in a fixed 32dp square, so the slot keeps the same size while the
     * image loads.
     */
    internal val loadingImageLambda: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        Box(
            modifier = Modifier.size(32.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }

    /**
     * The LazyItemScope receiver lets each of these item lambdas be passed directly as the body of
     * a lazy list item.
     */
    internal val quantityUnitItemLambda: @Composable LazyItemScope.() -> Unit = {
        QuantityUnit()
    }

    internal val ingredientsItemLambda: @Composable LazyItemScope.() -> Unit = {
        IngredientsBlock()
    }

    internal val priceItemLambda: @Composable LazyItemScope.() -> Unit = {
        PriceBlock()
    }

    internal val imageItemLambda: @Composable LazyItemScope.() -> Unit = {
        ImageBlock()
    }

    internal val calculationItemLambda: @Composable LazyItemScope.() -> Unit = {
        CalculationBlock()
    }

    internal val lambda7: @Composable () -> Unit = {
        AppIcon(
            iconRes = AppIcons.indicator,
            tint = AppColors.iconColor,
        )
    }

    /**
     * Unlike lambda7, the tint comes from forDark over the light and dark icon colours rather than
     * the single iconColor.
     */
    internal val lambda8: @Composable () -> Unit = {
        AppIcon(
            iconRes = AppIcons.indicator,
            tint = AppColors.lightIconColor.forDark(AppColors.darkIconColor)
        )
    }

    internal val lambda9: @Composable () -> Unit = {
        ProductDetailContent()
    }

    /**
     * Same body as lambda9; both render ProductDetailContent with no arguments.
     */
    internal val lambda10: @Composable () -> Unit = {
        ProductDetailContent()
    }

    /**
     * The empty trailing lambda is handed to the sheet, so whatever the sheet invokes through it
     * does nothing here.
     */
    internal val lambda11: @Composable () -> Unit = {
        PdfConfigurationBottomSheet {}
    }

    /**
     * Provides a ProductDetailStateImpl through LocalProductDetailViewModel, so the sheet in
     * lambda11 reads fixed stub values. A new stub is built each time this lambda runs.
     */
    internal val pdfSheetPreviewLambda: @Composable BoxScope.() -> Unit = {
        CompositionLocalProvider(
            LocalProductDetailViewModel provides ProductDetailStateImpl(),
            content = lambda11,
        )
    }

    // Fixed stub state used by the preview
    class ProductDetailStateImpl : ProductDetailState {

        override val isEditMode: Boolean = false
        override val isAdsVisible: Boolean = false
        override val title = EditableName()
        override val quantity = EditableName()
        override val units: List<String> = emptyList()
        override val unit = EditableName()
        override val ingredients: List<IngredientState> = emptyList()
        override val ingredientsCost: String = ""
        /**
         * The var properties are plain fields, not Compose state, so assigning them does not
         * trigger recomposition.
         */
        override var extraCostText: String = ""
        override var ndsText: String = ""
        override val ndsAmount: String? = null
        override val totalCost: String = ""
        override var description: String = ""
        override val catalogName: String = ""
        override val imagePath: String = ""
        override val calculations: List<CostCalculator> = emptyList()
        override val isSelectionMode: Boolean = false
        /**
         * The export dialog starts visible and every include flag is true, so the sheet starts
         * with each include option on.
         */
        override var isExportDialogVisible: Boolean = true
        override var isImageIncluded: Boolean = true
        override var isIngredientsIncluded: Boolean = true
        override var isExtraCostIncluded: Boolean = true
        override var isNdsIncluded: Boolean = true
        override var isDescriptionIncluded: Boolean = true
        override var isCalculationsIncluded: Boolean = true
    }
}
