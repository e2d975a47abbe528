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
import app.designsystem.res.Drawables
import app.designsystem.theme.AppColors
import n2.a_2
import n2.o_2
import x.e_2

object ElementItemLambdas {
    /**
     * Ignores both its receiver and its argument, so every call draws the same basket icon at
     * 64dp.
     */
    val appImageLambda: @Composable o_2.(a_2.c_2) -> Unit =
        {
            AppIcon(
                resourceId = Drawables.basket,
                modifier = Modifier.size(64.dp),
                tint = AppColors.OnSurfaceVar,
            )
        }

    /**
     * Cards are separated by an 8dp gap, and the theme background sits behind the whole column.
     */
    val itemPreviewOneLambda: @Composable e_2.() -> Unit =
        {
            Column(
                modifier = Modifier.background(
                    color = MaterialTheme.colorScheme.a(),
                ), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start
            ) {
                // Fixed sample entries with no-op click handlers. The second entry fills in the
                // description that the first leaves blank.
                ElementItemCard(bitmap = "",
                    name = "Мыло",
                    description = "",
                    weight = "1 шт.",
                    price = "200 ¤",
                    onItemClick = {})

                ElementItemCard(bitmap = "",
                    name = "Масло",
                    description = "Масло для машины",
                    weight = "1 л.",
                    price = "1200 ¤",
                    onItemClick = {})
            }
        }

    /**
     * Flat rows are stacked with no gap between them, unlike the cards above.
     */
    val itemPreviewTwoLambda: @Composable e_2.() -> Unit =
        {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The trailing false is passed by position, so it relies on ElementItemFlat
                // keeping that parameter right after onItemRemove.
                ElementItemFlat(
                    bitmap = "",
                    name = "Мыло",
                    description = "",
                    weight = "1 шт.",
                    price = "200 ¤",
                    onItemClick = {},
                    onItemRemove = {},
                    false,
                )

                ElementItemFlat(
                    bitmap = "",
                    name = "Масло",
                    description = "Масло для машины",
                    weight = "1 л.",
                    price = "1200 ¤",
                    onItemClick = {},
                    onItemRemove = {},
                    false,
                )
            }
        }
}
