package calculator

import androidx.navigation.NavGraphBuilder

fun NavGraphBuilder.calculatorGraph() {
}
