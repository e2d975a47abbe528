package app.designsystem.theme

import androidx.compose.ui.graphics.Color

/**
 * Colours of the top bars.
 */
object AppColors {
    val surface = Color(0xFFFFFFFF)
    val surfaceDark = Color(0xFF1E1E1E)
    val content = Color(0xFF212121)
}
