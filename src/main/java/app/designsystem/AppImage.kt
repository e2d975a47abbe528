/*
 * Loads the drawable through painterResource and draws it at its intrinsic size unless modifier
 * sets another size; the overload taking a String model loads a path instead.
 */
package app.designsystem

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

/**
 * A drawable, drawn as it is and skipped by screen readers.
 */
@Composable
fun AppImage(
    @DrawableRes
    id: Int,
    modifier: Modifier = Modifier,
) {
    Image(painter = painterResource(id), contentDescription = null, modifier = modifier)
}
