package app.main.screen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Content slot of the main scaffold: the horizontal pager with the tab pages.
 */
internal class PaddedContent(
    private val pagerState: PagerState,
    private val pageContent: @Composable PagerScope.(Int) -> Unit,
) {
    @Composable
    fun drawContent(padding: PaddingValues) {
        // Start and end are read in the current layout direction, the one they are applied in.
        val direction = LocalLayoutDirection.current
        val start = padding.calculateStartPadding(direction)
        val end = padding.calculateEndPadding(direction)
        // The top inset is left out here; each page receives it through PagerPageContent.
        val bounded = PaddingValues(start, 0.dp, end, padding.calculateBottomPadding())
        // Pages shorter than the pager stay at its top. Each page still receives the unmodified
        // scaffold padding, top included.
        HorizontalPager(
            state = this.pagerState,
            modifier = Modifier.fillMaxSize().padding(bounded),
            verticalAlignment = Alignment.Top,
        ) { page ->
            PagerPageContent(padding, this@PaddedContent.pageContent).drawContent(this, page)
        }
    }
}
