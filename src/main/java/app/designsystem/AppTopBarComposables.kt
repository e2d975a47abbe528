/*
 * Holds composable lambdas as fixed values that a top-bar preview uses as slot contents. The
 * preview body stacks three TitleTopBar variants and a SearchTopBar in a column with 8 dp gaps.
 * TitleTopBarLambda5 wraps AppTopBarLambda4's edit icon in a no-op IconButton, and the third
 * TitleTopBar gets it as its actions.
 */
package app.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

@Suppress("CyclomaticComplexMethod", "UnusedPrivateMember", "FunctionNaming")
internal object AppTopBarComposables {
    /**
     * An actions-row lambda that draws nothing.
     */
    val AppTopBarLambda1: @Composable (RowScope.() -> Unit) = { }

    val AppTopBarLambda2: @Composable (() -> Unit) = {
        AppIcon(Drawables.menu)
    }

    val AppTopBarLambda3: @Composable (() -> Unit) = {
        AppIcon(Drawables.menu)
    }

    val AppTopBarLambda4: @Composable (() -> Unit) = {
        AppIcon(Drawables.edit)
    }

    /**
     * The button's click handler is empty, so tapping it does nothing in the preview.
     */
    val TitleTopBarLambda5: @Composable (RowScope.() -> Unit) = {
        IconButton(onClick = {}, content = AppTopBarLambda4)
    }

    val TelviTroThemePreviewLambda: @Composable (BoxScope.() -> Unit) = {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            TitleTopBar(title = "Заголовок", onBackClick = {})
            // A long title shows how the bar lays out text that needs more than one line.
            TitleTopBar(
                title = "Очень длинное название заголовка, чтобы было несколько строк",
                onBackClick = {},
            )
            TitleTopBar(title = "Заголовок", onBackClick = {}, actions = TitleTopBarLambda5)
            SearchTopBar({}, {})
        }
    }
}
