/*
 * Builds list rows for an element that show an image, a title, an optional description, a quantity
 * and a price. ElementItem lays out the row itself. ElementItemCard puts that row inside
 * ElementCard, a rounded, shadowed, clickable surface that can be disabled or highlighted.
 * ElementItemFlat puts the same row on a plain background whose color follows a selected flag.
 * Both wrappers pass taps and long presses through combinedClickable.
 */
package app.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import designsystem.theme.AppColors
import designsystem.compose.alpha
import designsystem.compose.forDark

@Composable
fun ElementCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onLongClick: (() -> Unit)? = null,
    highlighted: Boolean = false,
    content: @Composable BoxScope.() -> Unit
) {
    // Highlighted cards use the highlight color pair and all others use the surface pair; each
    // pair goes through forDark, with the light color as receiver and the dark color as argument.
    val backgroundColor = if (highlighted) {
        AppColors.highlightLight.forDark(AppColors.highlightDark)
    } else {
        AppColors.surfaceLight.forDark(AppColors.surfaceDark)
    }
    // remember keeps one shape instance across recompositions, so shadow and clip share the same
    // object.
    val shape = remember { RoundedCornerShape(8.dp) }
    // The caller's modifier comes first, so its padding sits outside the shadow. Shadow precedes
    // clip so the shadow is not cut off, and background follows clip so its corners are rounded.
    // With enabled false, combinedClickable ignores both taps and long presses, and a null
    // onLongClick means long presses do nothing.
    Box(
        modifier = modifier
            .alpha(enabled = enabled)
            .shadow(elevation = 4.dp, shape = shape)
            .clip(shape)
            .background(backgroundColor)
            .fillMaxWidth()
            .combinedClickable(
                enabled = enabled,
                onLongClick = onLongClick,
                onClick = onClick
            )
    ) {
        // highlighted cards override the text color of their content
        val contentColor = if (highlighted) AppColors.surfaceLight else LocalTextStyle.current.color
        // Only the color of the current text style is replaced, so size and weight pass through
        // unchanged. Text inside content that sets no color of its own, such as every Text in
        // ElementItem, takes this color. Non-highlighted cards provide the color already in use.
        CompositionLocalProvider(
            LocalTextStyle provides LocalTextStyle.current.copy(
                color = contentColor
            )
        ) {
            content()
        }
    }
}

@Composable
fun ElementItem(
    image: String,
    title: String,
    description: String,
    quantity: String,
    price: String
) {
    Row(
        modifier = Modifier
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppRemoteImage(
            image = image,
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(8.dp)),
            appImage = ElementItemLambdas.basketPlaceholderLambda
        )
        SpacerHorizontal(width = 10.dp)
        // weight(1f) gives this column all the width left after the image, the spacers and the
        // right column, so a long title ellipsizes after two lines instead of pushing quantity and
        // price out of view.
        Column(
            modifier = Modifier.weight(1.0f)
        ) {
            Text(
                text = title,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // An empty or whitespace-only description leaves out the second Text entirely, so only
            // the title shows.
            if (!description.isBlank()) {
                Text(
                    text = description,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2
                )
            }
        }
        SpacerHorizontal(width = 10.dp)
        // Quantity and price are end-aligned with 4dp between them; lineHeight equal to fontSize
        // keeps the two lines tight.
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = quantity,
                modifier = Modifier.wrapContentWidth(),
                fontSize = 18.sp,
                lineHeight = 18.sp
            )
            Text(
                text = price,
                modifier = Modifier.wrapContentWidth(),
                fontSize = 18.sp,
                lineHeight = 18.sp
            )
        }
    }
}

@Composable
fun ElementItemCard(
    image: String,
    title: String,
    description: String,
    quantity: String,
    price: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onLongClick: (() -> Unit)? = null,
    highlighted: Boolean = false
) {
    // All card parameters are forwarded unchanged; the row's text takes the highlighted content
    // color from ElementCard.
    ElementCard(
        modifier = modifier,
        onClick = onClick,
        enabled = enabled,
        onLongClick = onLongClick,
        highlighted = highlighted
    ) {
        ElementItem(
            image = image,
            title = title,
            description = description,
            quantity = quantity,
            price = price
        )
    }
}

@Composable
fun ElementItemFlat(
    image: String,
    title: String,
    description: String,
    quantity: String,
    price: String,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    selected: Boolean
) {
    // Unlike ElementCard, this row has no shape, shadow, enabled flag or text color override, and
    // onLongClick is required; the unselected color is itemBackground, with no forDark call here.
    val backgroundColor = if (selected) {
        AppColors.highlightLight.forDark(AppColors.highlightDark)
    } else {
        AppColors.itemBackground
    }
    Box(
        modifier = Modifier
            .background(backgroundColor)
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
    ) {
        ElementItem(
            image = image,
            title = title,
            description = description,
            quantity = quantity,
            price = price
        )
    }
}
