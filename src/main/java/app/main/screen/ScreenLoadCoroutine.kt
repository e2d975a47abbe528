package app.main.screen

import androidx.compose.foundation.pager.PagerState

/* Scrolls the pager to the page that belongs to the selected tab. */
internal class ScreenLoadCoroutine(
    private val pagerState: PagerState,
    private val tab: Tab,
) {
    suspend fun runSuspend() {
        // The page index is the tab's ordinal, so tab order must match page order.
        this.pagerState.animateScrollToPage(this.tab.ordinal)
    }
}
