/*
 * Holds the app's fixed ARGB colours as Compose Color values, plus four composable accessors; only
 * background follows the MaterialTheme in effect.
 */
package designsystem.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The app's palette.
 */
object AppColors {
    val Green700 = Color(0xFF2E7D32)
    val Green200 = Color(0xFFA5D6A7)
    val Green900 = Color(0xFF1B5E20)
    val White = Color(0xFFFFFFFF)
    val Night = Color(0xFF121212)
    val linkColor = Color(0xFF1565C0)

    // The main screen and the list components.
    val primary = Color(0xFF388E3C)
    val primaryDark = Color(0xFF1B5E20)
    val secondary = Color(0xFFE0E0E0)
    val secondaryDark = Color(0xFF9E9E9E)
    val accent = Color(0xFFFFB300)
    val accentDark = Color(0xFFFF8F00)
    val surface = Color(0xFFFFFFFF)
    val surfaceDark = Color(0xFF2C2C2C)
    val surfaceLight = Color(0xFFFFFFFF)
    val onSurface = Color(0xFF212121)
    val OnSurfaceVar = Color(0xFF757575)
    val content = Color(0xFF212121)
    val textPrimary = Color(0xFF212121)
    val transparent = Color(0x00000000)
    val icon = Color(0xFF616161)
    val iconDark = Color(0xFFBDBDBD)
    val catalogIcon = Color(0xFF616161)
    val catalogIconDark = Color(0xFFBDBDBD)
    val highlightLight = Color(0xFF66BB6A)
    val highlightDark = Color(0xFF2E7D32)
    val itemBackground = Color(0xFFF5F5F5)
    val fieldBackground = Color(0xFFF5F5F5)
    val indicator = Color(0xFF388E3C)
    val outline = Color(0xFF757575)
    val overlay = Color(0xFF000000)
    /**
     * Black with alpha 0x80 of 0xFF, so it is about half opaque.
     */
    val loaderBackground = Color(0x80000000)
    val colorPrimaryDashboard = Color(0xFF388E3C)
    val colorPrimaryDashboardDark = Color(0xFFA5D6A7)
    val Onyx = Color(0xFF353839)
    val Montecarlo = Color(0xFF83D0C9)
    val Gray2 = Color(0xFF4F4F4F)
    val Gray3 = Color(0xFF828282)
    /**
     * Alpha zero makes it fully transparent, the same value as transparent.
     */
    val searchIndicator = Color(0x00000000)


    /**
     * Returns Green700, not the primary property above; the two are different greens, so callers
     * choosing between them get different colours.
     */
    @Composable
    fun primary() = Green700

    @Composable
    fun primaryDark() = Green900

    @Composable
    fun onPrimary() = White

    /**
     * Reads the current theme's colour scheme, so it works only inside composition and changes
     * with the theme.
     */
    @Composable
    fun background() = MaterialTheme.colorScheme.background
}
