/*
 * ProfileSyncCollector turns pager page n into the entry at ordinal n, so page 0 is PRODUCTS and
 * page 1 is COMPONENTS.
 */
package app.main.screen

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.designsystem.Drawables
import designsystem.compose.Strings

/** The main screen's pages, in pager order. */
enum class Tab(@DrawableRes val iconRes: Int, @StringRes val titleRes: Int) {
    PRODUCTS(Drawables.products, Strings.mainProducts),
    COMPONENTS(Drawables.components, Strings.mainComponents),
}
