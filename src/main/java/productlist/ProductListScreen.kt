package productlist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.catalog.model.CatalogItem
import app.designsystem.CatalogCard
import app.designsystem.ElementList
import app.main.screen.ElementListController
import app.main.screen.LocalContentPadding

/**
 * Reading this local outside the provider in ProductListScreen throws, so ProductListScreenContent
 * must only be called inside that provider.
 */
private val localViewModel = staticCompositionLocalOf<ElementListController> { error("No ViewModel") }

@Composable
fun ProductListScreen(
    viewModel: ProductListViewModel = hiltViewModel(),
) {
    viewModel.attachContent()
    // The content reads the view model through the local rather than as a parameter, so it must
    // stay inside this block.
    CompositionLocalProvider(localViewModel provides viewModel) {
        ProductListScreenContent()
    }
}

@Composable
private fun ProductListScreenContent() {
    val viewModel = localViewModel.current
    val elements = viewModel.elements
    ElementList(
        elements = elements,
        itemContent = { item ->
            when (item) {
                is CatalogItem -> {
                    CatalogCard(
                        name = item.name,
                        hasChildren = item.hasChildren,
                        onClick = {
                            if (viewModel.hasSelection) {
                                viewModel.toggleSelection(item)
                            } else {
                                viewModel.onCatalogOpened(item)
                            }
                        },
                        description = item.description,
                        summary = item.summary,
                        modifier = Modifier.animateItem(),
                        onLongClick = { viewModel.toggleSelection(item) },
                        isSelected = item.selection.value,
                    )
                }

                is ProductUiModel -> {
                    ProductCard(
                        name = item.name,
                        quantity = item.quantity,
                        price = item.price,
                        image = item.image,
                        onClick = {
                            if (viewModel.hasSelection) {
                                viewModel.toggleSelection(item)
                            } else {
                                viewModel.openProduct(item.id)
                            }
                        },
                        description = item.description,
                        onLongClick = { viewModel.toggleSelection(item) },
                        isSelected = item.selection.value,
                        calculationList = item.calculationList,
                        modifier = Modifier.animateItem()
                    )
                }
            }
        },
        contentPadding = LocalContentPadding.current
    )
}
