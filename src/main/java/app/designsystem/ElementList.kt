/*
 * Renders a list as a vertically scrolling lazy column, composing only the rows that are visible
 * and spacing consecutive items eight dp apart.
 */
package app.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun <T> ElementList(
    itemList: List<T>,
    itemContent: @Composable LazyItemScope.(T) -> Unit,
    modifier: Modifier = Modifier,
    itemKey: ((item: T) -> (Any))? = null,
    contentPadding: PaddingValues = PaddingValues(0.dp)
) {
    // Content padding sits inside the scrolling area, so it scrolls with the items instead of
    // clipping them.
    LazyColumn(
        modifier = modifier,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A null itemKey falls back to position-based keys, while stable keys keep item state with
        // its item across reorders; duplicate keys throw at runtime.
        items(
            items = itemList,
            key = itemKey,
            itemContent = itemContent
        )
    }
}
