/*
 * Renders a searchable ingredient catalog screen driven by an injected view model.
 * IngredientsScreen calls attachContent and then provides the view model through a static
 * composition local, so the nested composables read it without parameters. IngredientsContent
 * shows a search top bar and then either a centered spinner while loading or the list. It also
 * shows a quantity dialog while the view model's search-visible flag is set. The list draws
 * ingredients and catalogs as different cards and adds a bottom create button in component mode.
 */
package catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.designsystem.AppButton
import app.designsystem.SearchTopBar
import app.designsystem.ElementItemCard
import app.product.quantity.QuantityDialog
import designsystem.compose.Strings

/**
 * The default factory throws, so reading current outside a provider fails instead of yielding a
 * view model.
 */
private val viewModelHolder = staticCompositionLocalOf<IngredientsViewModel> { viewModelPlaceholder() }

@Composable
private fun BoxScope.IngredientList() {
    val viewModel = viewModelHolder.current
    // Leave room below the list for the create button when it is shown
    val bottomPadding = if (viewModel.isComponentMode) 60.dp else 12.dp
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 12.dp, bottom = bottomPadding),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each entry branches on its subtype: ingredient taps pass only the id to selectItem and
        // honour the enabled flag, while catalog taps pass the whole item to selectCatalog.
        items(viewModel.items) { item ->
            when (item) {
                is CatalogItem.Ingredient -> ElementItemCard(
                    item.image,
                    item.name,
                    item.description,
                    item.quantity,
                    item.price,
                    { viewModel.selectItem(item.id) },
                    enabled = item.enabled,
                )
                is CatalogItem.Catalog -> app.designsystem.CatalogItem(
                    item.name,
                    item.isParentCatalog,
                    { viewModel.selectCatalog(item) },
                    item.image,
                    item.description,
                )
            }
        }
    }
    if (viewModel.isComponentMode) {
        // The button is pinned to the Box's bottom center and lifted 16dp; fillMaxWidth spans the
        // Box, which already carries 16dp horizontal padding from IngredientsContent.
        AppButton.Main(
            onClick = viewModel::openSelectedCatalog,
            title = stringResource(Strings.createComponent),
            modifier = Modifier
                .offset(y = (-16).dp)
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
        )
    }
}

@Composable
@NonRestartableComposable
private fun BoxScope.Loader() {
    // The BoxScope receiver makes align available, centering the spinner in the parent Box.
    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
}

@Composable
private fun IngredientsContent() {
    val viewModel = viewModelHolder.current
    Scaffold(
        topBar = {
            SearchTopBar(
                onBackClick = viewModel::onBackClick,
                searchText = viewModel.searchText,
                onSearchChange = viewModel::search,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp),
        ) {
            // Loading replaces IngredientList entirely, so the create button is hidden too.
            if (viewModel.isLoading) {
                Loader()
            } else {
                IngredientList()
            }
        }
        // The dialog sits outside the padded Box, and dismissing it clears the flag through
        // setSearchVisible(false).
        if (viewModel.isSearchVisible) {
            QuantityDialog(
                onDismissRequest = { viewModel.setSearchVisible(false) },
                onConfirmIngredientQuantity = viewModel::confirmQuantity,
            )
        }
    }
}

@Composable
internal fun IngredientsScreen(
    viewModel: IngredientsViewModel = hiltViewModel(),
) {
    // This runs on every composition of IngredientsScreen, before the content is provided.
    viewModel.attachContent()
    // Everything below reads the view model from viewModelHolder, so it must run inside this
    // provider.
    CompositionLocalProvider(viewModelHolder provides viewModel) {
        IngredientsContent()
    }
}

private fun viewModelPlaceholder(): IngredientsViewModel = error("No ViewModel")
