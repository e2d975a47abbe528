package calculator

import androidx.navigation.NavGraphBuilder
import app.units.ui.addUnitsGraph

fun NavGraphBuilder.calculatorGraph() {
    addUnitsGraph()
}
