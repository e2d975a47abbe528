package app.units.ui

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.route.UnitsRoute
import app.units.ui2.UnitsScreen

fun NavGraphBuilder.addUnitsGraph() {
    // Registers UnitsScreen for UnitsRoute with no route arguments passed.
    composable<UnitsRoute> { UnitsScreen() }
}
