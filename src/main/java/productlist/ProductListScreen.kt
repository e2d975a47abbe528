/*
 * Renders one level of the product list, with catalog entries and products mixed in a single list.
 * ProductListScreen gets the view model from Hilt by default, calls Attach on it, and publishes it
 * through a composition local, so the content reads it without a parameter. The content takes the
 * elements from the view model and draws a card per entry type. A long press always toggles
 * selection. A plain tap toggles only while a selection exists, and otherwise opens the catalog or
 * product.
 */
package productlist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.catalog.list.CatalogItem
import app.designsystem.CatalogItem
import app.designsystem.ElementList
import app.main.screen.LocalContentPadding

/**
 * The default factory throws, so ProductListScreenContent must only be composed inside the
 * provider set up in ProductListScreen.
 */
private val localViewModel = staticCompositionLocalOf<ProductListViewModel> { error("No ViewModel") }

@Composable
fun ProductListScreen(
    viewModel: ProductListViewModel = hiltViewModel(),
) {
    viewModel.Attach()
    CompositionLocalProvider(localViewModel provides viewModel) {
        ProductListScreenContent()
    }
}

@Composable
private fun ProductListScreenContent() {
    val viewModel = localViewModel.current
    // The elements are read once per composition of this content, so the list shows whatever
    // getElements returns at that moment.
    val elements = viewModel.getElements()
    ElementList(
        itemList = elements,
        itemContent = { item ->
            when (item) {
                is CatalogItem -> {
                    // Here two different flags are in play: selected shows whether this catalog is
                    // the current one, while highlighted shows whether it is part of the
                    // multi-selection.
                    CatalogItem(
                        catalogName = item.name,
                        selected = item.isCurrent,
                        onClick = {
                            if (viewModel.hasSelection()) {
                                viewModel.toggleSelection(item)
                            } else {
                                viewModel.onCatalogOpened(item)
                            }
                        },
                        image = item.image,
                        description = item.description,
                        modifier = Modifier.animateItem(),
                        onLongClick = { viewModel.toggleSelection(item) },
                        highlighted = item.selected.value,
                    )
                }

                is ProductUiModel -> {
                    // This mirrors the catalog branch, but a tap with no selection opens the
                    // product by its id.
                    ProductCard(
                        name = item.name,
                        quantity = item.quantity,
                        price = item.price,
                        image = item.image,
                        onClick = {
                            if (viewModel.hasSelection()) {
                                viewModel.toggleSelection(item)
                            } else {
                                viewModel.openProduct(item.id)
                            }
                        },
                        description = item.description,
                        onLongClick = { viewModel.toggleSelection(item) },
                        isSelected = item.selected.value,
                        calculationList = item.calculationList,
                        modifier = Modifier.animateItem()
                    )
                }
            }
        },
        contentPadding = LocalContentPadding.current
    )
}
