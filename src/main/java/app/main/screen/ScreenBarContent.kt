package app.main.screen

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable

/**
 * Top-bar slot of the main scaffold.
 */
internal class ScreenBarContent(
    private val drawerState: DrawerState,
) {
    @Composable
    fun drawContent() {
        // Only the drawer state is passed; the toolbar gets nothing else.
        Toolbar(this.drawerState)
    }
}
