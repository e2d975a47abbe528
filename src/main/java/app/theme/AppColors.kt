/*
 * Opaque ARGB constants; primary and accent hold the same value but are separate, so changing one
 * leaves the other as it is.
 */
package app.theme

import androidx.compose.ui.graphics.Color

/**
 * Colours of the backup screen and the snackbar.
 */
object AppColors {
    val primary = Color(0xFF2E7D32)
    val error = Color(0xFFC62828)
    val accent = Color(0xFF2E7D32)
    val textSecondary = Color(0xFF616161)
    val textSecondaryDark = Color(0xFFBDBDBD)
    val textLight = Color(0xFFFFFFFF)
    val textDark = Color(0xFF212121)
    val label = Color(0xFF757575)
}
