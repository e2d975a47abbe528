/*
 * Draws one line of a price breakdown in a full-width row 32 dp tall. The quantity sits on the
 * left and the price on the right, with a dashed rule stretched across the gap between them.
 */
package app.designsystem

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.unit.dp
import designsystem.compose.forDark
import designsystem.theme.AppColors

@Composable
fun CalculationItem(quantity: String, price: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp)
    ) {
        Text(quantity)
        val lineColor = forDark(AppColors.content, AppColors.surface)
        // Dashed leader line between quantity and price
        Spacer(
            Modifier
                .weight(1f)
                .align(Alignment.CenterVertically)
                .padding(horizontal = 8.dp)
                .drawWithCache {
                    // The line is drawn at y 0, the top edge of the Spacer. Because the Spacer has
                    // no set height and is centered vertically, that edge falls at the middle of
                    // the row.
                    onDrawBehind {
                        // Intervals of 4f and 4f give 4 px dashes with 4 px gaps. The 8 dp padding
                        // comes before drawWithCache, so size.width is already reduced and the
                        // dashes stop short of both texts.
                        drawLine(
                            color = lineColor,
                            start = Offset(0f, 0f),
                            end = Offset(size.width, 0f),
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 4f))
                        )
                    }
                }
        )
        Text(price)
    }
}
