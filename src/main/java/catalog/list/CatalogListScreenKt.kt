/*
 * Shows the catalog list screen: a top bar, a scrolling list of catalog items and a move button,
 * with every tap forwarded to the view model. CatalogListScreen gets the view model from Hilt,
 * calls Attach on it and provides it through LocalCatalogListViewModel. CatalogListContent and
 * TopBar read it back from that local, so they only work inside that provider. Messages from the
 * view model's eventFlow appear in the Scaffold's snackbar host through one shared
 * SnackbarHostState.
 */
package catalog.list

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.core.R
import designsystem.compose.forDark
import app.designsystem.AppButton
import app.designsystem.AppIconButton
import app.designsystem.CatalogItem
import app.designsystem.ElementList
import app.designsystem.SpacerHorizontal
import app.designsystem.components.AppSpacerFillRow
import designsystem.theme.AppColors
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.veldabex.telvitro.ui.AppSnackbarHost

// Provided by CatalogListScreen; reading it outside that screen fails.
private val LocalCatalogListViewModel = staticCompositionLocalOf<AboutActions> { error("not set") }

@Composable
private fun CatalogListContent(
    snackbarHostState: SnackbarHostState
) {
    // Uses the value provided by CatalogListScreen. Calling this content outside that provider
    // hits the local's error default.
    val viewModel = LocalCatalogListViewModel.current

    Scaffold(
        topBar = { TopBar() },
        snackbarHost = { AppSnackbarHost(snackbarHostState) }
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(top = padding.calculateTopPadding())
        ) {
            // The Box stacks the button over the list. The 56.dp bottom content padding lets the
            // last item scroll clear of the button.
            ElementList(
                itemList = viewModel.items,
                itemContent = {
                    CatalogItem(
                        catalogName = it.name,
                        selected = it.isHeader,
                        image = it.image,
                        description = it.description,
                        disabled = it.isDisabled,
                        onClick = { viewModel.selectCatalog(it) },
                    )
                },
                contentPadding = PaddingValues(
                    start = 8.dp,
                    top = 8.dp,
                    end = 8.dp,
                    bottom = 56.dp,
                )
            )
            // It is declared after the list, so it draws on top, pinned to the Box's bottom edge.
            AppButton.Main(
                onClick = viewModel::onMoveClick,
                title = stringResource(R.string.catalog_move),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp)
                    .padding(bottom = 8.dp)
                    .align(Alignment.BottomCenter),
            )
        }
    }
}

@Composable
internal fun CatalogListScreen(
    viewModel: CatalogViewModel = hiltViewModel()
) {
    // This runs on every composition of the screen, before the view model is handed to the
    // content.
    viewModel.Attach()

    // remember keeps a single instance across recompositions, so the Scaffold's host and the
    // effect below share it.
    val snackbarHostState = remember { SnackbarHostState() }

    CompositionLocalProvider(LocalCatalogListViewModel provides viewModel) {
        CatalogListContent(snackbarHostState)
    }

    // Shows every message emitted by the view model in the snackbar.
    LaunchedEffect(Unit) {
        // The collection runs in the effect's scope and stops when the screen leaves composition.
        // showSnackbar suspends until the snackbar is dismissed or times out, so messages are
        // shown one at a time.
        viewModel.eventFlow
            .onEach { query ->
                snackbarHostState.showSnackbar(
                    message = query,
                    withDismissAction = true,
                )
            }
            .launchIn(this)
    }
}

@Composable
private fun TopBar() {
    val viewModel = LocalCatalogListViewModel.current
    // The background comes before the padding, so it fills the full 56.dp bar, and the padding
    // only insets the content.
    Row(
        modifier = Modifier.fillMaxWidth()
            .height(56.dp)
            .shadow(4.dp)
            .background(forDark(AppColors.surfaceLight, AppColors.surfaceDark))
            .padding(horizontal = 8.dp)
            .animateContentSize(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIconButton(
            R.drawable.ic_close,
            onClick = viewModel::onCloseClick
        )
        SpacerHorizontal(16.dp)
        Text(
            text = stringResource(R.string.catalog_list_title)
        )
        // The fill spacer pushes the add button to the end of the row.
        AppSpacerFillRow()
        AppIconButton(
            R.drawable.ic_add,
            onClick = viewModel::showCatalogDetails
        )
    }
}
