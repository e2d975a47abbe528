package app.main.screen

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import app.action.SelectionState

/**
 * Floating-button slot of the main scaffold.
 *
 * Shows the floating buttons for the current page only while nothing is selected.
 */
internal class EmptyStateContent(
    private val activityRef: MainScreen,
    private val pagerState: PagerState,
) {
    @Composable
    fun drawContent() {
        // This is a reference comparison with NONE. During any selection no floating buttons are
        // drawn, whatever the page.
        if (this.activityRef.getToolbarState() === SelectionState.NONE) {
            FloatingButtons(this.pagerState.currentPage)
        }
    }
}
