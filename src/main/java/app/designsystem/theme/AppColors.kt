/*
 * Fixed ARGB colours, each with alpha FF, so all are fully opaque; none of them changes with the
 * system theme.
 */
package app.designsystem.theme

import androidx.compose.ui.graphics.Color

/**
 * Colours of the top bars.
 */
object AppColors {
    val surface = Color(0xFFFFFFFF)
    val surfaceDark = Color(0xFF1E1E1E)
    val content = Color(0xFF212121)
    val textSecondary = Color(0xFF757575)
    val surfaceSelected = Color(0xFFE8F5E9)
    val surfaceSelectedDark = Color(0xFF1B5E20)
}
