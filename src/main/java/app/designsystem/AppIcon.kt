/*
 * Wraps the Material Icon in two overloads. The resource-id form loads a painter with
 * painterResource and hands it to the painter form, which draws it. Both default the tint to the
 * surrounding content color and pass a null content description.
 */
package app.designsystem

import androidx.annotation.DrawableRes
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource

@Composable
fun AppIcon(
    @DrawableRes
    iconRes: Int,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    AppIcon(painter = painterResource(id = iconRes), modifier = modifier, tint = tint)
}

@Composable
fun AppIcon(
    painter: Painter,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    Icon(
        painter = painter,
        contentDescription = null,
        modifier = modifier,
        tint = tint,
    )
}
