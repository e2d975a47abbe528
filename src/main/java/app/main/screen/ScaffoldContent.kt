/*
 * Fills each slot of a Material 3 scaffold with a helper created on every composition: the top bar
 * gets the drawer state, the bottom bar the tab and screen, the floating button the screen and
 * pager.
 */
package app.main.screen

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable

/**
 * Main scaffold: toolbar, bottom bar, floating buttons and the paged content.
 */
internal class ScaffoldContent(
    private val drawerState: DrawerState,
    private val tab: Tab,
    private val onTabSelected: (Tab) -> Unit,
    private val activityRef: MainScreen,
    private val pagerState: PagerState,
    private val pageContent: @Composable PagerScope.(Int) -> Unit,
) {
    @Composable
    fun drawContent() {
        // Only the content slot gets the inner padding; the pager splits it between itself and
        // each page.
        Scaffold(
            topBar = { ScreenBarContent(this.drawerState).drawContent() },
            bottomBar = { ScreenBodyContent(this.tab, this.onTabSelected, this.activityRef).drawContent() },
            floatingActionButton = { EmptyStateContent(this.activityRef, this.pagerState).drawContent() },
            content = { padding -> PaddedContent(this.pagerState, this.pageContent).drawContent(padding) },
        )
    }
}
