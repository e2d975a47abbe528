package settings

import androidx.navigation.NavGraphBuilder

fun NavGraphBuilder.settingsGraph() {
}
