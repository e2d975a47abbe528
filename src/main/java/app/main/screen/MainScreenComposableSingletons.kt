/*
 * Holds fixed composable lambdas for the main screen: a pager page renderer chosen by tab
 * position, two text labels, two tab icons and an empty page renderer. As properties of an object,
 * each lambda is created once and reused wherever it is referenced.
 */
package app.main.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.componentlist.ComponentListScreen
import app.designsystem.AppIcon
import productlist.ProductListScreen
import app.designsystem.Drawables
import designsystem.compose.Strings
import designsystem.compose.forDark
import designsystem.theme.AppColors
import androidx.compose.foundation.pager.PagerScope

/**
 * Composable lambdas used by the main screen.
 */
internal object MainScreenComposableSingletons {
    /**
     * Page indices are matched against Tab ordinals, so page 0 shows the product list only if
     * PRODUCTS is Tab's first entry. Any index that matches neither tab renders nothing.
     */
    val tabContentLambda: @Composable
        (PagerScope.(Int) -> Unit) = { index ->
            when (index) {
                Tab.PRODUCTS.ordinal -> ProductListScreen()
                Tab.COMPONENTS.ordinal -> ComponentListScreen()
                else -> {}
            }
        }
    val textLambda: @Composable () -> Unit = {
        Text(stringResource(Strings.mainProducts))
    }
    val primaryIconLambda: @Composable () -> Unit = {
        AppIcon(Drawables.products, tint = forDark(AppColors.icon, AppColors.iconDark))
    }
    /**
     * Both icon lambdas pass the same forDark tint pair and differ only in the drawable.
     */
    val secondaryIconLambda: @Composable () -> Unit = {
        AppIcon(Drawables.components, tint = forDark(AppColors.icon, AppColors.iconDark))
    }
    val labelLambda: @Composable () -> Unit = {
        Text(stringResource(Strings.mainComponents))
    }
    val emptyContentLambda: @Composable
        (PagerScope.(Int) -> Unit) = { }
}
