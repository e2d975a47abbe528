package app.main.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.componentlist.ComponentListScreen
import app.designsystem.AppIcon
import productlist.ProductListScreen
import res.Icons
import designsystem.compose.Strings
import res.forDark
import theme.AppColors
import z.v_2

/**
 * Composable lambdas used by the main screen.
 */
internal object MainScreenComposableSingletons {
    /**
     * Index is matched against Tab ordinals, so reordering Tab entries changes which screen each
     * index shows; any index outside those two entries renders nothing.
     */
    val tabContentLambda: @Composable
        (v_2.(Int) -> Unit) = { index ->
            when (index) {
                Tab.PRODUCTS.ordinal -> ProductListScreen()
                Tab.COMPONENTS.ordinal -> ComponentListScreen()
                else -> {}
            }
        }
    val textLambda: @Composable () -> Unit = {
        Text(stringResource(Strings.mainText))
    }
    val primaryIconLambda: @Composable () -> Unit = {
        AppIcon(Icons.primary, color = forDark(AppColors.icon, AppColors.iconDark))
    }
    val secondaryIconLambda: @Composable () -> Unit = {
        AppIcon(Icons.secondary, color = forDark(AppColors.icon, AppColors.iconDark))
    }
    val labelLambda: @Composable () -> Unit = {
        Text(stringResource(Strings.mainLabel))
    }
    /**
     * Renders nothing for every index; the receiver and index are ignored.
     */
    val emptyContentLambda: @Composable
        (v_2.(Int) -> Unit) = { }
}
