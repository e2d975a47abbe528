/*
 * Lists every MenuItem in declaration order, each drawn unselected so no entry is ever
 * highlighted; a click passes that item to the caller.
 */
package app.main.screen

import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** The drawer's menu: one item for each [MenuItem]. */
@Composable
fun DrawerMenu(onItemClick: (MenuItem) -> Unit) {
    MenuItem.entries.forEach { item ->
        NavigationDrawerItem(
            label = { Text(stringResource(item.titleRes)) },
            selected = false,
            onClick = { onItemClick(item) },
        )
    }
}
