/*
 * Builds the app's root Compose tree. It remembers one nav controller, wraps everything in
 * AppTheme and a full-screen Surface kept inside the safe-drawing insets, and publishes an
 * AppNavigator through LocalNavigator. A NavHost then starts at SplashRoute and routes among six
 * feature graphs. ComposeViewModel.Attach reads this navigator, so it is only available to code
 * composed inside this provider.
 */
package ru.veldabex.telvitro.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import calculator.calculatorGraph
import home.homeGraph
import info.aboutGraph
import info.licensesGraph
import products.productsGraph
import app.route.SplashRoute
import ru.veldabex.telvitro.navigation.AppNavigator
import ru.veldabex.telvitro.navigation.LocalNavigator
import settings.settingsGraph
import theme.AppTheme

@Composable
fun AppScreen() {
    // Remembered so recomposition keeps the same back stack; the navigator and the NavHost must
    // both use this one instance.
    val navController = rememberNavController()
    AppTheme {
        Surface(
            modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing),
            color = MaterialTheme.colorScheme.background,
        ) {
            val context = LocalContext.current
            CompositionLocalProvider(LocalNavigator provides AppNavigator(context, navController)) {
                // The navigation library requires the start destination to be registered by one of
                // the graph builders below.
                NavHost(
                    navController = navController,
                    startDestination = SplashRoute.INSTANCE,
                    builder = {
                        homeGraph()
                        productsGraph()
                        calculatorGraph()
                        settingsGraph()
                        aboutGraph()
                        licensesGraph()
                    },
                )
            }
        }
    }
}
