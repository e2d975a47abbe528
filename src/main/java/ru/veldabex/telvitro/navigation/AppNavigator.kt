/*
 * Wraps a NavHostController for Compose screens, which reach it through LocalNavigator; that local
 * fails when no navigator is provided. Results travel through SavedStateHandle: goBackWithResult
 * writes into the previous entry before popping, and the screen below reads them with resultState
 * or takeResult. Several names are aliases for the same pop or result method.
 */
package ru.veldabex.telvitro.navigation

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavHostController
import androidx.navigation.NavOptions
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

val LocalNavigator = staticCompositionLocalOf<AppNavigator> { error("no navigator") }

/**
 * Moves between the app's screens and hands results back to the screen below. Leaving the last
 * screen finishes the activity.
 */
class AppNavigator(
    private val context: Context,
    private val navController: NavHostController,
) {
    fun navigate(route: Any) = navController.navigate(route)

    fun navigate(route: Any, navOptions: NavOptions) = navController.navigate(route, navOptions)

    /**
     * Finishes the activity when there is no previous entry or the pop fails; if the context is
     * not an Activity, nothing happens.
     */
    fun popBackStack() {
        // Popping the last entry would leave an empty host: the activity finishes instead.
        if (navController.previousBackStackEntry == null || !navController.popBackStack()) {
            (context as? Activity)?.finish()
        }
    }

    fun navigateBack() = popBackStack()

    fun back() = popBackStack()

    fun goBack() = popBackStack()

    /**
     * Writes the result into the previous screen's saved state, then leaves this screen.
     */
    fun goBackWithResult(block: SavedStateHandle.() -> Unit) {
        // Runs before the pop, while the previous entry can still be reached; with no previous
        // entry the block never runs.
        navController.previousBackStackEntry?.savedStateHandle?.block()
        popBackStack()
    }

    fun backWithResult(block: (SavedStateHandle) -> Unit) = goBackWithResult(block)

    fun <T> resultState(key: String): StateFlow<T?> =
        checkNotNull(navController.currentBackStackEntry).savedStateHandle.getStateFlow<T?>(key, null)

    fun <T> resultFlow(key: String): Flow<T?> = resultState(key)

    fun <T> result(key: String): Flow<T?> = resultState(key)

    /** Reads a result handed back to this screen once: reading it removes it. */
    fun <T> takeResult(key: String): T? =
        navController.currentBackStackEntry?.savedStateHandle?.remove<T>(key)
}
