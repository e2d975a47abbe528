/*
 * Lays out one component's details as a Compose page for PDF output. A header row holds the bold,
 * centred title and, only for a non-blank image URL, a rounded image beside it. Below come the
 * quantity and price lines, then a note section.
 */
package component.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.designsystem.AppSyncImage
import app.designsystem.SpacerVertical
import designsystem.compose.Strings
import designsystem.compose.clipRounded
import androidx.compose.material3.Text

@Composable
fun ComponentDetailPdf(title: String, imageUrl: String?, quantity: String, unit: String, price: String, note: String?) {
  Column (
    modifier = Modifier.fillMaxSize(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {

    Row (
      modifier = Modifier
            .fillMaxWidth(),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // The title takes half of the row when the image is shown beside it
      val hasImage = !imageUrl.isNullOrBlank()
      // align(Alignment.Top) overrides the row's CenterVertically for the title alone, so a tall
      // image does not push the title down to its middle.
      Text(
        title,
        modifier = Modifier
              .fillMaxWidth(if (hasImage) 0.5f else 1f)
              .align(Alignment.Top)
              .padding(horizontal = 8.dp),
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
      )

      if (hasImage) {
        // hasImage already rules out null and blank URLs, so checkNotNull never throws here.
        AppSyncImage(
          url = checkNotNull(imageUrl),
          modifier = Modifier
                  .width(300.dp)
                  .clipRounded(8.dp),
        )
      }
    }

    SpacerVertical(24.dp)

    // The quantity and then the unit are passed, in that order, as arguments to the format
    // resource.
    Text(stringResource(Strings.quantity_format, quantity, unit))

    SpacerVertical(8.dp)

    Text(stringResource(Strings.price_format, price))

    // A null note drops the whole section, heading included. An empty or blank note still shows
    // the heading, followed by "-".
    note?.let {
      SpacerVertical(16.dp)

      Text(stringResource(Strings.note_title), fontWeight = FontWeight.Bold)

      SpacerVertical(4.dp)

      val text = it.ifBlank { "-" }
      Text(text)
    }
  }
}
