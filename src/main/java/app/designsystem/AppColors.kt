/*
 * Fixed colours that don't follow the theme; iconTint and accent hold the same value.
 */
package app.designsystem

import androidx.compose.ui.graphics.Color

/**
 * Colours of the subscriptions screen.
 */
object AppColors {
    val error = Color(0xFFC62828)
    val iconTint = Color(0xFF2E7D32)
    val textSecondary = Color(0xFF616161)
    val accent = Color(0xFF2E7D32)
}
