/*
 * Fixed Compose colours given as ARGB literals: loaderBackground is translucent black, and
 * Indicator has zero alpha, so it is fully transparent.
 */
package theme

import androidx.compose.ui.graphics.Color

/**
 * Colours of the loader, the spinner's label and the search field.
 */
object AppColors {
    val loaderBackground = Color(0x66000000)
    val colorPrimaryDashboard = Color(0xFF2E7D32)
    val colorPrimaryDashboardDark = Color(0xFFA5D6A7)
    val Onyx = Color(0xFFEEEEEE)
    val Montecarlo = Color(0xFF757575)
    val Gray2 = Color(0xFF616161)
    val Gray3 = Color(0xFFBDBDBD)
    val Indicator = Color(0x00000000)
}
