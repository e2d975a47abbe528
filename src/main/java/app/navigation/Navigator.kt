package app.navigation

/**
 * The app's navigator under the name the route helpers use.
 */
typealias Navigator = ru.veldabex.telvitro.navigation.AppNavigator
