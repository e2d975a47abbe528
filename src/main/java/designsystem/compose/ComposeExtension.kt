/*
 * Small Compose helpers that choose light or dark values from the system theme, dim colours and
 * modifiers with DisabledAlpha when disabled, clip rounded corners and attach an empty pointer
 * handler.
 */
package designsystem.compose

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import theme.DisabledAlpha

@Composable
fun <T> forDark(light: T, dark: T) = if (isSystemInDarkTheme()) dark else light

@Composable
fun Color.isEnabled(enabled: Boolean) = if (enabled) this else this.copy(alpha = DisabledAlpha)

@Stable
fun Modifier.alpha(enabled: Boolean, alpha: Float = DisabledAlpha) = composed {
    // The Float argument makes this call resolve to the draw alpha modifier, so it does not
    // recurse into this function.
    if (enabled) this else this.alpha(alpha)
}

@Stable
fun Modifier.disableTouch() = composed { pointerInput(Unit) {} }

@Stable
fun Modifier.clipRounded(size: Float) = composed {
    this.clip(RoundedCornerShape(size))
}

@Composable
fun Color.forDark(dark: Color) = forDark(this, dark)
