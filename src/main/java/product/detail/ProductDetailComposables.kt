package product.detail

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.designsystem.AppIcon
import N.C0_2
import n2.a_2
import n2.o_2
import palette.AppColors
import ru.veldabex.telvitro.ui.EditableName
import theme.AppIcons
import theme.forDark
import x.e_2
import y.d_2

/**
 * Holds the composable lambdas as single shared instances, so every caller gets the same object
 * and no new lambda is created on each recomposition.
 */
internal object ProductDetailComposables {

    /**
     * Centres C0_2.a() in a fixed 32dp square, so the slot keeps the same size whatever that call
     * draws.
     */
    internal val appImageLambda6: @Composable o_2.(a_2.c_2.c_3) -> Unit = {
        Box(
            modifier = Modifier.size(32.dp),
            contentAlignment = Alignment.Center,
        ) {
            C0_2.a()
        }
    }

    internal val itemLambda1: @Composable d_2.() -> Unit = {
        quantityUnitPublic()
    }

    internal val itemLambda2: @Composable d_2.() -> Unit = {
        ingredientsBlockPublic()
    }

    internal val itemLambda3: @Composable d_2.() -> Unit = {
        priceBlockPublic()
    }

    internal val itemLambda4: @Composable d_2.() -> Unit = {
        imageBlockPublic()
    }

    internal val itemLambda5: @Composable d_2.() -> Unit = {
        calculationBlockPublic()
    }

    internal val lambda7: @Composable () -> Unit = {
        AppIcon(
            iconId = AppIcons.indicator,
            color = AppColors.iconColor,
        )
    }

    /**
     * Same indicator as lambda7, but its colour goes through forDark with a separate dark variant
     * instead of one colour for both themes.
     */
    internal val lambda8: @Composable () -> Unit = {
        AppIcon(
            iconId = AppIcons.indicator,
            color = AppColors.lightIconColor.forDark(AppColors.darkIconColor)
        )
    }

    internal val lambda9: @Composable () -> Unit = {
        productDetailContentPublic()
    }

    internal val lambda10: @Composable () -> Unit = {
        productDetailContentPublic()
    }

    internal val lambda11: @Composable () -> Unit = {
        pdfConfigurationBottomSheetPublic {}
    }

    /**
     * Puts the stub state into LocalProductDetailViewModel before running lambda11, so the PDF
     * bottom sheet reads fixed values from that provider.
     */
    internal val lambda12: @Composable e_2.() -> Unit = {
        CompositionLocalProvider(
            LocalProductDetailViewModel provides ProductDetailStateImpl(),
            content = lambda11,
        )
    }

    // Fixed stub state used by the preview
    class ProductDetailStateImpl : ProductDetailState {

        /**
         * Every field starts blank, empty or Uri.EMPTY. The action methods are not overridden, so
         * they keep the interface's empty defaults.
         */
        override val image: String = ""
        override val name: String = ""
        override val notes: String = ""
        override val brand: String = ""
        override val cost: EditableName = EditableName()
        override val sku: String = ""
        override val isLoading2: Boolean = false
        override val title = EditableName()
        override val price = EditableName()
        override val images: List<Uri> = emptyList()
        override val steps: List<IngredientState> = emptyList()
        override val tags: List<String> = emptyList()
        override val isExpanded: Boolean = false
        override val isVisible: Boolean = true
        /**
         * These vars are plain fields, not Compose state, so assigning one does not trigger
         * recomposition.
         */
        override var isShowHints: Boolean = true
        override var quantity: String = ""
        override var description: String = ""
        override var isSaveEnabled: Boolean = true
        override var isSubmitted: Boolean = true
        override var barcode: String = ""
        override var isPrintable: Boolean = true
        override var isEditing: Boolean = true
        override var isDeleteEnabled: Boolean = true
        override var isDirty: Boolean = true
        override val imageUri: Uri = Uri.EMPTY
    }
}
