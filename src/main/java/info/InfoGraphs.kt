/*
 * Registers the About and FAQ screens as destinations; licensesGraph adds nothing, so calling it
 * leaves the graph unchanged.
 */
package info

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.about.AboutScreen
import app.route.AboutRoute
import app.route.FaqRoute
import faq.ui.FaqScreen

fun NavGraphBuilder.aboutGraph() {
    composable<AboutRoute> { AboutScreen() }
    composable<FaqRoute> { FaqScreen() }
}

/**
 * No licences screen exists yet, so this graph registers nothing.
 */
fun NavGraphBuilder.licensesGraph() {
}
