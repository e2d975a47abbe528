/*
 * Holds ready-made composable lambdas for element items: an error slot for image loading and two
 * preview layouts. The error lambda has the slot type of Coil's SubcomposeAsyncImage, so it is
 * drawn in place of an image that fails to load. The preview lambdas show the same two sample
 * items, once as ElementItemCard and once as ElementItemFlat. Because they are vals in an object,
 * each lambda is created once and the same reference is reused by every caller.
 */
package app.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.BoxScope
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import designsystem.theme.AppColors

object ElementItemLambdas {
    /**
     * Shows a 64dp basket icon tinted with AppColors.OnSurfaceVar and ignores the error state it
     * receives, so every load failure looks the same.
     */
    val basketPlaceholderLambda: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        {
            AppIcon(
                iconRes = Drawables.basket,
                modifier = Modifier.size(64.dp),
                tint = AppColors.OnSurfaceVar,
            )
        }

    /**
     * The theme background behind the Column lets the cards stand out in a preview, and spacedBy
     * puts an 8dp gap between them. The two samples differ in description, unit and price, so one
     * preview covers both kinds of item.
     */
    val cardsPreviewLambda: @Composable BoxScope.() -> Unit =
        {
            Column(
                modifier = Modifier.background(
                    color = MaterialTheme.colorScheme.background,
                ), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start
            ) {
                ElementItemCard(image = "",
                    title = "Мыло",
                    description = "",
                    quantity = "1 шт.",
                    price = "200 ¤",
                    onClick = {})

                ElementItemCard(image = "",
                    title = "Масло",
                    description = "Масло для машины",
                    quantity = "1 л.",
                    price = "1200 ¤",
                    onClick = {})
            }
        }

    /**
     * Rows stack with no spacing, and their onClick and onLongClick handlers do nothing, so the
     * preview only shows layout.
     */
    val flatRowsPreviewLambda: @Composable BoxScope.() -> Unit =
        {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Neither row is selected.
                ElementItemFlat(
                    image = "",
                    title = "Мыло",
                    description = "",
                    quantity = "1 шт.",
                    price = "200 ¤",
                    onClick = {},
                    onLongClick = {},
                    selected = false,
                )

                // Unlike the first row, this one has a description, so the preview shows how a
                // flat row looks with it.
                ElementItemFlat(
                    image = "",
                    title = "Масло",
                    description = "Масло для машины",
                    quantity = "1 л.",
                    price = "1200 ¤",
                    onClick = {},
                    onLongClick = {},
                    selected = false,
                )
            }
        }
}
