/*
 * Shows a bottom sheet with a bold title built from the app version string, a divider, the styled
 * release text and an OK button aligned to the end.
 */
package app.main.screen

import android.text.Spanned
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.Alignment
import app.designsystem.AppBottomSheet
import app.designsystem.AppButton
import designsystem.SpannedText
import designsystem.compose.Strings

@Composable
fun WhatsNewBottomSheet(onDismissRequest: () -> Unit, appVersion: String, text: Spanned, modifier: Modifier = Modifier) {
    // Full width and bottom padding are chained onto the caller's modifier, so they apply on top
    // of whatever is passed in.
    AppBottomSheet(onDismissRequest, modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        Text(stringResource(Strings.whatsNewTitle, appVersion), modifier = Modifier.padding(horizontal = 16.dp), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        SpannedText(text, modifier = Modifier.padding(horizontal = 16.dp))
        // The label is the platform's android.R.string.ok. Pressing it runs the same
        // onDismissRequest callback that the sheet receives.
        AppButton.Text(onDismissRequest, android.R.string.ok, Modifier.align(Alignment.End))
    }
}
