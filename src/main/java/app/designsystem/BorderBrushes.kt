/*
 * brush() returns the same SolidColor object on every call, so all cell borders share it.
 */
package app.designsystem

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

/** The brush of the PDF tables' cell borders. */
object BorderBrushes {
    private val border = SolidColor(Color(0xFF9E9E9E))

    fun brush(): Brush = border
}
