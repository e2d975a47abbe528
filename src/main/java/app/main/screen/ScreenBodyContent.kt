/*
 * Shows the tab bar with the given tab and selection callback, then the main ad unit's banner only
 * while the screen's isShowBanner returns true.
 */
package app.main.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ads.AdUnits
import app.designsystem.AdBanner

/**
 * Bottom-bar slot of the main scaffold: the tab bar, followed by a banner when enabled.
 */
internal class ScreenBodyContent(
    private val tab: Tab,
    private val onTabSelected: (Tab) -> Unit,
    private val activityRef: MainScreen,
) {
    @Composable
    fun drawContent() {
        val fill = Modifier.fillMaxWidth()
        // Children start at the top and are centred across the full width, so a narrower banner
        // sits in the middle.
        Column(fill, Arrangement.Top, Alignment.CenterHorizontally) {
            BottomBar(tab, onTabSelected)
            if (activityRef.isShowBanner()) {
                AdBanner(AdUnits.Main)
            }
        }
    }
}
