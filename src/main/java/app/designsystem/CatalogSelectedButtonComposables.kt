/*
 * Holds the icon content and a preview body for CatalogSelectedButton, which is shown with the
 * fixed value "Catalog" and a no-op click.
 */
package app.designsystem

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import designsystem.compose.forDark
import designsystem.theme.AppColors

@Suppress("CyclomaticComplexMethod", "UnusedPrivateMember", "FunctionNaming")
internal object CatalogSelectedButtonComposables {
    val CatalogSelectedButtonLambda1: @Composable (() -> Unit) = {
        AppIcon(
            iconRes = Drawables.catalog,
            tint = AppColors.catalogIcon.forDark(AppColors.catalogIconDark),
        )
    }

    val CatalogSelectedButtonLambda2: @Composable (BoxScope.() -> Unit) = {
        CatalogSelectedButton(value = "Catalog", onClick = {})
    }
}
