/*
 * Shows a reorderable list of units with a selection mode, deletion, creation and a rename dialog,
 * all driven by one view model that the composables read from a composition local rather than take
 * as a parameter. UnitsScreen calls Attach on the Hilt view model and then provides it as
 * LocalViewModel, so UnitsScreenContent, UnitItem and UnitEditDialog must run inside that
 * provider. A tap on a row calls onItemSelected and a long press calls onItemDeselected. Dragging
 * a row's handle reports each move by list index through onMove and then calls onDragEnd once when
 * the drag stops. A non-null editableName puts the edit dialog on screen.
 */
package app.units.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.designsystem.AppButton
import app.designsystem.AppIcon
import app.designsystem.AppIconButton
import app.designsystem.AppTextField
import app.designsystem.TitleTopBar
import app.designsystem.compose.R
import designsystem.compose.forDark
import designsystem.theme.AppColors
import ru.veldabex.telvitro.ui.EditableName
import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

// Provided by UnitsScreen for the composables below.
val LocalViewModel = staticCompositionLocalOf {
    // The default throws, so reading LocalViewModel anywhere outside the UnitsScreen provider
    // fails with "no ViewModel" instead of handing back a usable object.
    missingViewModel()
}

/**
 * This return type is what fixes the type of LocalViewModel, and error returns Nothing, so this
 * function never returns.
 */
private fun missingViewModel(): UnitListCallbacks = error("no ViewModel")

/**
 * Typed text is written straight into the EditableName passed in, and the dialog keeps no text
 * state of its own. The error flag is read from that same object on each recomposition.
 */
@Composable
internal fun UnitEditDialog(state: EditableName) {
    val viewModel = LocalViewModel.current
    AlertDialog(
        onDismissRequest = { viewModel.editableName = null },
        confirmButton = {
            AppButton.Text(
                titleRes = android.R.string.ok,
                onClick = { viewModel.onEditConfirm() },
            )
        },
        modifier = Modifier,
        dismissButton = {
            AppButton.Text(
                titleRes = android.R.string.cancel,
                onClick = { viewModel.editableName = null },
            )
        },
        text = {
            AppTextField(
                value = state.value,
                onValueChange = {
                    state.value = it
                },
                hint = stringResource(R.string.unit_name_hint),
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                isError = state.isError,
            )
        },
    )
}

/**
 * This is an extension on ReorderableCollectionItemScope so that draggableHandle is available.
 * Selected rows use the accent colour as background and the surface colour for their text and
 * icon.
 */
@Composable
private fun ReorderableCollectionItemScope.UnitItem(unit: UnitUiModel) {
    val viewModel = LocalViewModel.current
    // Reading the selection state here makes this row recompose whenever that unit's selection
    // flips.
    val isSelected by unit.selection
    val color = if (isSelected) {
        forDark(AppColors.accent, AppColors.accentDark)
    } else {
        forDark(AppColors.surface, AppColors.surfaceDark)
    }
    // Remembering the shape keeps one instance across recompositions, and shadow and clip share
    // it.
    val shape = remember { RoundedCornerShape(8.dp) }
    // The shadow comes before the clip so it is drawn outside the rounded outline. The clip comes
    // before the click handler so the ripple stays inside the rounded corners.
    Row(
        modifier = Modifier
            .shadow(4.dp, shape)
            .clip(shape)
            .combinedClickable(
                onLongClick = {
                    viewModel.onItemDeselected(unit)
                },
                onClick = {
                    viewModel.onItemSelected(unit)
                },
            )
            .background(color)
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(unit.name, color = if (isSelected) AppColors.surface else Color.Unspecified)
        // The drag handle is hidden while the view model reports a selection, so rows cannot be
        // reordered in selection mode.
        if (!viewModel.selected) {
            AppIcon(
                app.meta.R.drawable.ic_drag_handle,
                Modifier.draggableHandle(onDragStopped = { viewModel.onDragEnd() }),
                if (isSelected) AppColors.surface else LocalContentColor.current,
            )
        }
    }
}

@Composable
fun UnitsScreen(viewModel: UnitsViewModel = hiltViewModel()) {
    viewModel.Attach()
    // Every composable under this provider reads the view model through LocalViewModel.
    CompositionLocalProvider(LocalViewModel provides viewModel) {
        UnitsScreenContent()
    }
}

@Composable
internal fun UnitsScreenContent() {
    val viewModel = LocalViewModel.current
    Scaffold(
        topBar = {
            val background = if (viewModel.selected) {
                forDark(AppColors.surface, AppColors.surfaceDark)
            } else {
                Color.Unspecified
            }
            TitleTopBar(
                title = "",
                onBackClick = viewModel::onBackClick,
                modifier = Modifier.background(background),
                actions = {
                    if (viewModel.selected) {
                        AppIconButton(
                            iconRes = R.drawable.ic_delete,
                            onClick = viewModel::onDeleteClick,
                        )
                    }
                },
            )
        },
    ) {
        // Only the scaffold's top padding is applied, so the list and the button run down to the
        // bottom edge of the scaffold content.
        Box(
            modifier = Modifier.fillMaxSize().padding(top = it.calculateTopPadding()),
        ) {
            val listState = rememberLazyListState()
            // The indices come from LazyColumn positions. The list holds nothing but unit rows, so
            // an index here is also that unit's position in viewModel.units.
            val reorderableLazyListState = rememberReorderableLazyListState(listState) { from, to ->
                viewModel.onMove(from.index, to.index)
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                state = listState,
                contentPadding = PaddingValues(top = 8.dp, bottom = 56.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                val units = viewModel.units
                // The lazy key and the ReorderableItem key are both unit.id, so they must agree.
                // LazyColumn also requires ids to be unique within the list.
                items(
                    units,
                    key = { unit -> unit.id },
                ) { unit ->
                    ReorderableItem(reorderableLazyListState, key = unit.id) {
                        UnitItem(unit = unit)
                    }
                }
            }
            // This button is declared after the list, so it is drawn on top of it.
            AppButton.Main(
                onClick = viewModel::onCreateClick,
                title = stringResource(R.string.create_unit),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp)
                    .align(Alignment.BottomCenter),
            )
        }
        // The dialog stays up while editableName is non-null. Cancel and dismiss clear it, and confirm is
        // handled by onEditConfirm.
        viewModel.editableName?.let {
            UnitEditDialog(it)
        }
    }
}
