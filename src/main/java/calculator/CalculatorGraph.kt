/*
 * Registers the units screens and the component editor, shown for any ComponentRoute, in the
 * navigation graph.
 */
package calculator

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.route.ComponentRoute
import app.units.ui.addUnitsGraph
import component.editor.ComponentDetailScreen

fun NavGraphBuilder.calculatorGraph() {
    addUnitsGraph()
    composable<ComponentRoute> { ComponentDetailScreen() }
}
