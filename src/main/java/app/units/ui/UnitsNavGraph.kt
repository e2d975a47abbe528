/*
 * Registers the units screen as the destination for UnitsRoute.
 */
package app.units.ui

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.route.UnitsRoute

fun NavGraphBuilder.addUnitsGraph() {
    composable<UnitsRoute> { UnitsScreen() }
}
