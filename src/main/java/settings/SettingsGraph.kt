/*
 * Registers the settings area's destinations on a navigation graph. Each route type maps straight
 * to its screen composable, and no arguments are read from the back stack entry.
 */
package settings

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.backup.ui.BackupScreen
import app.route.BackupRoute
import app.route.SettingsRoute
import app.route.SubscriptionsRoute
import app.settings.ui.SettingsScreen
import app.subscriptions.ui.SubscriptionsScreen

fun NavGraphBuilder.settingsGraph() {
    composable<SettingsRoute> { SettingsScreen() }
    composable<SubscriptionsRoute> { SubscriptionsScreen() }
    composable<BackupRoute> { BackupScreen() }
}
