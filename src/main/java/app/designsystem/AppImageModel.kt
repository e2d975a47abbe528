/*
 * A blank model never reaches the loader: the placeholder is centred in a Box with the given
 * modifier. Otherwise AppRemoteImage loads the model, with the placeholder as its error content.
 */
package app.designsystem

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * An image from a file path or URI; placeholder is shown in its place when there is none or it
 * can't be loaded.
 */
@Composable
fun AppImage(model: String, modifier: Modifier = Modifier, placeholder: @Composable () -> Unit) {
    if (model.isBlank()) {
        Box(modifier, contentAlignment = Alignment.Center) { placeholder() }
    } else {
        AppRemoteImage(model, modifier, appImage = { placeholder() })
    }
}
