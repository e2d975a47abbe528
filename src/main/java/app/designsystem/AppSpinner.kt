/*
 * Builds a dropdown picker from Material 3's exposed dropdown menu, using a read-only AppTextField
 * as the anchor. Tapping the anchor toggles a local expanded flag, and the menu lists every string
 * in itemList. Picking an item closes the menu and reports its index and text through onSelected.
 * The shown text always comes from the caller, so the caller must store the pick and pass it back.
 * The second overload derives that text from a position in the list.
 */
package app.designsystem

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import designsystem.compose.forDark
import designsystem.theme.AppColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppSpinner(value: String,
               itemList: List<String>,
               onSelected: (Int, String)-> Unit,
               modifier: Modifier = Modifier,
               label: String = "",
               enabled: Boolean = true,
               isError: Boolean = false) {
    // Only the open or closed state lives here, and remember keeps it across recompositions; the
    // selected value does not live here.
    var expanded by remember { mutableStateOf(false) }

    // Each tap on the anchor flips expanded, so tapping an open menu closes it again.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded },
        modifier = modifier.height(46.dp),
    ) {

        // The empty onValueChange is enough because readOnly blocks typing, and the field cannot
        // take focus, so no keyboard opens.
        AppTextField(
            value = value,
            onValueChange = { },
            modifier = Modifier
                .fillMaxWidth()
                // Add menu anchor modifier to field
                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                // The field itself cannot take focus
                .focusProperties { canFocus = false },
            readOnly = true,
            singleLine = true,
            label = {
                Text(
                    text = label,
                    color = AppColors.colorPrimaryDashboard.forDark(AppColors.colorPrimaryDashboardDark),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
            },
            enabled = enabled,
            isError = isError
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Each click lambda is remembered with onSelected, index and s as keys, so it is
            // rebuilt only when one of them changes; picking the third entry "B" closes the menu,
            // then calls onSelected(2, "B").
            itemList.forEachIndexed { index, s ->
                val onClick = remember(onSelected, index, s) {
                    {
                        expanded = false
                        onSelected(index, s)
                    }
                }
                DropdownMenuItem(
                    text = { Text(text = s) },
                    onClick = onClick,
                    contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
                )
            }
        }
    }
}

/**
 * Shows itemList[index], for example "B" for ["A","B"] with index 1. An empty list or an index
 * outside 0 until itemList.size throws IndexOutOfBoundsException, and isError is left at false.
 */
@Composable
fun AppSpinner(itemList: List<String>,
               onSelected: (Int, String) -> Unit,
               modifier: Modifier = Modifier,
               index: Int = 0,
               label: String = "",
               enabled: Boolean = true) {
    val value = itemList[index]
    AppSpinner(value, itemList, onSelected, modifier, label, enabled)
}
