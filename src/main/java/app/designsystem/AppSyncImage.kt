/*
 * Decodes the bitmap during composition, and again on each recomposition, since nothing is
 * remembered. Any failure, a null decode included, returns before drawing.
 */
package app.designsystem

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

/**
 * An image loaded at once from a file path or a content URI, for views drawn straight away (the
 * PDF sheets); one that can't be read draws nothing.
 */
@Composable
fun AppSyncImage(url: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val bitmap = runCatching {
        val uri = Uri.parse(url)
        // A bare file path has no scheme and goes to decodeFile; a content URI is opened as a
        // stream, which use then closes.
        if (uri.scheme == null) BitmapFactory.decodeFile(url)
        else context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    }.getOrNull() ?: return
    Image(bitmap.asImageBitmap(), contentDescription = null, modifier = modifier, contentScale = ContentScale.FillWidth)
}
