/*
 * Shows content in a Material 3 modal bottom sheet, with an optional variant that adds a row of
 * two text buttons under the content. The button variant calls the basic variant: it widens and
 * pads the caller's modifier, then appends an 8dp spacer and the button row to the caller's
 * content. The basic variant chooses the sheet state from inspection mode and lays the content out
 * in a top-aligned Column inside ModalBottomSheet.
 */
package app.designsystem

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp

/**
 * The caller's modifier is extended rather than replaced, and the basic overload applies it to the
 * inner Column, so the 16dp padding sits inside the sheet. Because the negative action defaults to
 * onDismissRequest, its button acts like dismissing the sheet.
 */
@Composable
fun AppBottomSheet(
    onDismissRequest: () -> Unit,
    onPositiveClick: () -> Unit,
    modifier: Modifier = Modifier,
    onNegativeButtonClick: () -> Unit = onDismissRequest,
    @StringRes positiveButtonText: Int = android.R.string.ok,
    @StringRes negativeButtonText: Int = android.R.string.cancel,
    content: @Composable ColumnScope.() -> Unit,
): Unit = AppBottomSheet(
    onDismissRequest,
    modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp),
) {
    content()
    SpacerVertical(8.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // With Arrangement.End the row fills from the right, so the positive button, placed last,
        // sits at the right edge with the negative one to its left.
        AppButton.Text(onNegativeButtonClick, negativeButtonText)
        AppButton.Text(onPositiveClick, positiveButtonText)
    }
}

@Composable
fun AppBottomSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // In previews the sheet is shown already expanded.
    val sheetState =
        if (LocalInspectionMode.current) {
            // This state is built directly with initialValue Expanded, because a preview does not
            // run the animation that would open a sheet.
            SheetState(
                skipPartiallyExpanded = false,
                density = LocalDensity.current,
                initialValue = SheetValue.Expanded,
            )
        } else {
            // Skipping the partially expanded stop means the sheet moves only between hidden and
            // fully expanded when the app runs.
            rememberModalBottomSheetState(skipPartiallyExpanded = true)
        }
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState,
    ) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}
