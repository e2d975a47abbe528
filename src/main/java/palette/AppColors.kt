/*
 * lightIconColor has the same value as iconColor; darkIconColor is a lighter green.
 */
package palette

import androidx.compose.ui.graphics.Color

/** Colours of the selection indicator icon. */
object AppColors {
    val iconColor = Color(0xFF2E7D32)
    val lightIconColor = Color(0xFF2E7D32)
    val darkIconColor = Color(0xFFA5D6A7)
}
