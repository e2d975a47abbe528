/*
 * Shows a Spanned in Compose by writing it out as HTML, each line as its own paragraph, and then
 * parsing that HTML back into an AnnotatedString for Text.
 */
package designsystem

import android.text.Spanned
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.core.text.HtmlCompat

/** A styled (HTML) text. */
@Composable
fun SpannedText(text: Spanned, modifier: Modifier = Modifier) {
    Text(AnnotatedString.fromHtml(HtmlCompat.toHtml(text, HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)), modifier = modifier)
}
