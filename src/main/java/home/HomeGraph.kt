/*
 * Registers the splash screen and the main screen in the navigation graph, one destination for
 * each route type.
 */
package home

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.route.MainRoute
import app.route.SplashRoute
import app.main.screen.MainScreen
import app.splash.SplashScreen

fun NavGraphBuilder.homeGraph() {
    composable<SplashRoute> { SplashScreen() }
    composable<MainRoute> { MainScreen() }
}
