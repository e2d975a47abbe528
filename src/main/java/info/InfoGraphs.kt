package info

import androidx.navigation.NavGraphBuilder

fun NavGraphBuilder.aboutGraph() {
}

/**
 * No licences screen exists yet, so this graph registers nothing.
 */
fun NavGraphBuilder.licensesGraph() {
}
