package app.main.screen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

/**
 * A single pager page: provides the page's content padding and draws the page.
 */
internal class PagerPageContent(
    private val padding: PaddingValues,
    private val content: @Composable PagerScope.(Int) -> Unit,
) {
    @Composable
    fun drawContent(pager: PagerScope, index: Int) {
        // 8dp margin on every side, plus the scaffold's top inset.
        val spacing = remember(this.padding) { this.padding.calculateTopPadding() + 8.dp }
        // Pages read this through LocalContentPadding instead of a parameter. With a 64dp
        // scaffold top inset they get 8, 72, 8 and 8 dp.
        CompositionLocalProvider(
            LocalContentPadding provides PaddingValues(8.dp, spacing, 8.dp, 8.dp),
        ) {
            PagerItemContent(this.content, pager, index).drawContent()
        }
    }
}
