/*
 * Renders one catalog entry as a rounded, shadowed card: a catalog icon on the left, optionally
 * overlaid by a small remote image, and the catalog name with an optional description on the
 * right. The highlighted flag switches the card background and the text color. Each color is
 * picked through forDark from a pair of AppColors values. Taps and long presses both go to the
 * caller's callbacks.
 */
package app.designsystem

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import designsystem.compose.forDark
import designsystem.compose.isEnabled
import designsystem.theme.AppColors

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CatalogItem(
    catalogName: String,
    selected: Boolean,
    onClick: () -> Unit,
    image:String,
    description:String,
    modifier: Modifier = Modifier,
    onLongClick:(()->Unit)? = null,
    highlighted: Boolean = false,
    disabled: Boolean = false,
) {
    // Highlighted rows use the accent pair and all other rows use the primary/surface pair, each
    // resolved by forDark.
    val background = if(highlighted) forDark(AppColors.accent, AppColors.accentDark) else forDark(AppColors.primary, AppColors.surface)

    // Modifier order matters here: shadow comes before clip so the clip does not cut it off,
    // background after clip so it fills only the rounded shape, and padding last so taps on the
    // padded edge still reach the click handler.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .shadow(4.dp, RoundedCornerShape(8.dp))
            .clip(RoundedCornerShape(8.dp))
            .background(background)
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box {
            val iconColor = forDark(AppColors.icon, AppColors.iconDark)
            // The disabled flag changes only this icon color; the row still responds to clicks.
            AppIcon(Drawables.catalog, Modifier.size(64.dp), iconColor.isEnabled(!disabled))
            // A blank image string skips the overlay, while any other value draws a 32dp image
            // centered on the 64dp icon and shifted 3dp down.
            if (image.isNotBlank())  AppRemoteImage(
                image,
                modifier = Modifier
                    .offset(y = 3.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .size(32.dp)
                    .align(Alignment.Center)
            )
        }
        SpacerHorizontal(10.dp)
        Column {
            // Color.Unspecified lets Text fall back to the surrounding default content color.
            val textColor = if(highlighted) AppColors.primary else Color.Unspecified

            // softWrap is false, so the second line allowed when there is no description only
            // appears if the name itself holds a line break; longer text is ellipsized instead.
            Text(
                if (selected) "../$catalogName" else catalogName,
                color = textColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = if (description.isBlank()) 2 else 1
            )
            if (description.isNotBlank())  Text(
                description,
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 2
            )
        }
    }
}
