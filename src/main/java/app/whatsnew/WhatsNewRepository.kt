/*
 * Parses the HTML string resource in compact mode, which puts single line breaks between block
 * elements; the text follows the context's locale on each call.
 */
package app.whatsnew

import android.content.Context
import android.text.Spanned
import androidx.core.text.HtmlCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import designsystem.compose.Strings
import javax.inject.Inject

/** The notes of this version, from the app's resources. */
class WhatsNewRepository @Inject constructor(@ApplicationContext private val context: Context) {
    fun getWhatsNewText(): Spanned? =
        HtmlCompat.fromHtml(context.getString(Strings.whatsNewText), HtmlCompat.FROM_HTML_MODE_COMPACT)
}
