/*
 * Puts an AppIcon from a drawable resource inside a Material IconButton, passing the click
 * handler, enabled flag and tint through. The modifier applies to the button, not to the icon.
 */
package app.designsystem

import androidx.annotation.DrawableRes
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun AppIconButton(
    @DrawableRes
    iconRes: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tint: Color = LocalContentColor.current,
) {
    IconButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        AppIcon(iconRes = iconRes, tint = tint)
    }
}
