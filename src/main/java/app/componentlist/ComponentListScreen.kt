/*
 * Shows the component list screen: the public composable attaches the view model and publishes it
 * through a composition local, and the private content composable reads it back to draw catalog
 * rows and component cards. Every row sends its taps to the view model. While any selection
 * exists, a tap toggles that row's selection; otherwise it opens the catalog or the component. A
 * long press always toggles selection.
 */
package app.componentlist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.catalog.list.CatalogItem
import app.designsystem.CatalogItem
import app.designsystem.ElementItemCard
import app.designsystem.ElementList
import app.main.screen.LocalContentPadding

/**
 * The local has no default, so reading it outside the provider in ComponentListScreen throws; the
 * content composable must only be called inside that provider.
 */
private val LocalViewModel =
    staticCompositionLocalOf<ComponentListViewModel> { error("No ViewModel") }

@Composable
fun ComponentListScreen(
    viewModel: ComponentListViewModel = hiltViewModel()
) {
    viewModel.Attach()
    CompositionLocalProvider(LocalViewModel provides viewModel) {
        ComponentListScreenContent()
    }
}

@Composable
private fun ComponentListScreenContent() {

    val viewModel = LocalViewModel.current

    // The element list is fetched again from the view model on every recomposition of this
    // content.
    ElementList(
        itemList = viewModel.getElements(),
        itemContent = { item ->
            when (item) {
                is CatalogItem -> {
                    // Keyed on the view model and the item, so the lambda is rebuilt only when one
                    // of them is no longer equal to the remembered key.
                    val onClick = remember(viewModel, item) {
                        {
                            // Selection is checked when the tap happens, not when the lambda is
                            // built, so the same lambda switches behaviour as the selection fills
                            // or empties.
                            if (viewModel.hasSelection())
                                viewModel.toggleSelection(item)
                            else
                                viewModel.onCatalogOpened(item)
                        }
                    }
                    val onLongClick = remember(viewModel, item) {
                        { viewModel.toggleSelection(item) }
                    }
                    CatalogItem(
                        item.name,
                        item.isCurrent,
                        onClick,
                        image = item.image,
                        description = item.description,
                        modifier = Modifier.animateItem(),
                        onLongClick = onLongClick,
                        highlighted = item.selected.value
                    )
                }

                is ComponentUiModel -> {
                    // ComponentUiModel is a data class, so this key compares its constructor
                    // fields; a change only to selection does not rebuild the lambda.
                    val onClick = remember(viewModel, item) {
                        {
                            if (viewModel.hasSelection())
                                viewModel.toggleSelection(item)
                            else
                                viewModel.openComponent(item.id)
                        }
                    }
                    val onLongClick = remember(viewModel, item) {
                        { viewModel.toggleSelection(item) }
                    }

                    ElementItemCard(
                        image = item.image,
                        title = item.name,
                        description = item.description,
                        quantity = item.quantity,
                        price = item.price,
                        onClick = onClick,
                        modifier = Modifier.animateItem(),
                        onLongClick = onLongClick,
                        highlighted = item.selected.value
                    )
                }
            }
        },
        contentPadding = LocalContentPadding.current
    )
}
