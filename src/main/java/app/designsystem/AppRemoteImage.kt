/*
 * Hands the image to Coil's SubcomposeAsyncImage, scaled with Crop to fill the bounds. A blank
 * string becomes a null model, which Coil reports as an error, so appImage draws in that case.
 */
package app.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageScope

/**
 * An image from a file path or URI; appImage is shown in its place when it can't be loaded, and when
 * there is none (a blank image).
 */
@Composable
fun AppRemoteImage(
    image: String,
    modifier: Modifier = Modifier,
    appImage: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {},
) {
    // No loading slot is given, so nothing from appImage shows while a load is in progress.
    SubcomposeAsyncImage(
        model = image.ifBlank { null },
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Crop,
        error = appImage,
    )
}
