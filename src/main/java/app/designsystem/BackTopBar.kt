/*
 * Named AppTopBar in this file: a full-width 56dp row with 4dp side padding, holding the back
 * button and then the title, both centred vertically.
 */
package app.designsystem

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A 56dp bar with a back arrow and a title.
 */
@Composable
fun AppTopBar(title: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // IconButton gives the arrow a 48dp touch target with a ripple.
        IconButton(onClick = onBack) {
            // The AutoMirrored arrow flips in right-to-left layouts.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
        // Only the size is set here; the rest of the style comes from LocalTextStyle.
        Text(title, fontSize = 20.sp)
    }
}
