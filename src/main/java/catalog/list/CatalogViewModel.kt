/*
 * Drives a catalog picker that shows one level of the catalog tree at a time, with the selected
 * catalog as a header row above its children, and hands the chosen id back to the previous screen.
 * loadCatalogs is the single path that sets selectedCatalog and publishes the list to the Compose
 * state behind items. onMoveClick, showCatalogDetails and onResumed read selectedCatalog
 * afterwards. Catalogs whose ids appear in the saved-state id list are shown disabled, and picking
 * one only sends a message through eventFlow.
 */
package catalog.list

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.catalog.sync.CatalogLookup
import app.catalog.sync.CatalogQuery
import app.device.DeviceContext
import app.telvitro.model.CatalogModel
import app.route.CatalogCreateRoute
import app.route.catalogIdList
import app.route.catalogInfo
import app.route.setCatalogId
import catalogui.CatalogItem
import dagger.hilt.android.lifecycle.HiltViewModel
import designsystem.compose.Strings
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.veldabex.telvitro.navigation.model.CatalogInfoModel
import ru.veldabex.telvitro.ui.ComposeViewModel

@HiltViewModel
class CatalogViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val androidService: DeviceContext,
    private val getCatalogListUseCase: CatalogQuery,
    private val getCatalogUseCase: CatalogLookup
): ComposeViewModel(), AboutActions {
    /**
     * Null stands for the root level, where the id passed on is 0; only loadCatalogs assigns it.
     */
    private var selectedCatalog: CatalogModel? = null
    private var reloadOnResume: Boolean = false

    private val catalogState = mutableStateOf(emptyList<CatalogItem>())
    override val items: List<CatalogItem>
        get() = catalogState.value

    /**
     * Throws IllegalStateException while the view model is being built if the saved state carries
     * no catalogInfo.
     */
    private val catalogInfo = checkNotNull(savedStateHandle.catalogInfo)
    private val favoriteIds = savedStateHandle.catalogIdList

    /**
     * With no replay or buffer, a message emitted while nothing collects eventFlow is dropped.
     */
    private val eventBus = MutableSharedFlow<String>()
    val eventFlow = eventBus.asSharedFlow()

    override fun onCloseClick() {
        appNavigator.goBack()
    }

    override fun ensureInitialized() {
        super.ensureInitialized()
        // The first level shown is the parent of the catalog described by catalogInfo, not that
        // catalog itself.
        viewModelScope.launch {
            loadCatalogs(catalogInfo.parentId)
        }
    }

    override fun onPaused() {
        // Only raises the flag; the reload itself happens in onResumed.
        reloadOnResume = true
    }

    override fun onResumed() {
        // Reloads the level shown once per raised flag and clears it, so repeated calls without
        // onPaused do nothing.
        if (reloadOnResume){
            reloadOnResume = false
            viewModelScope.launch {
                // Reloads the level under the current selection, or the root when nothing is
                // selected.
                loadCatalogs(selectedCatalog?.id ?: 0)
            }
        }
    }

    override fun onMoveClick() {
        appNavigator.goBackWithResult {
            setCatalogId(selectedCatalog?.id ?: 0)
        }
    }

    override fun selectCatalog(catalog: CatalogItem) {
        viewModelScope.launch(Dispatchers.IO) {
            // The header item leads back to the parent; disabled items only show a message
            val catalogId = if (catalog.isHeader) {
                // Example: the header for catalog 5 with parentId 2 loads level 2, which makes
                // catalog 2 the new header.
                catalog.parentId
            } else if (catalog.isDisabled){
                eventBus.emit(androidService.getString(Strings.catalogNotSelectable, catalog.name))
                return@launch
            } else {
                catalog.id
            }
            loadCatalogs(catalogId)
        }
    }

    override fun showCatalogDetails() {
        appNavigator.navigate(
            route = CatalogCreateRoute(
                catalogInfo.type, selectedCatalog?.id ?: 0
            )
        )
    }

    private fun CatalogModel.toCatalogItem(isHeader: Boolean = false, isDisabled: Boolean = false): CatalogItem {
        return CatalogItem(
            id = id,
            parentId = parentId,
            name = name,
            description = description,
            image = image,
            isHeader = isHeader,
            isDisabled = isDisabled
        )
    }

    private suspend fun loadCatalogs(
        catalogId: Long
    ) = withContext(Dispatchers.IO) {
        // Id 0 skips the lookup, so the root level has no header row.
        selectedCatalog = if (catalogId != 0L) {
            getCatalogUseCase(catalogId)
        } else {
            null
        }
        // Example: if the saved id list holds 7, child 7 is listed but marked disabled.
        val chipsItems = getCatalogListUseCase(catalogId, catalogInfo.type).map {
            it.toCatalogItem(isDisabled = favoriteIds.contains(it.id))
        }
        val header = selectedCatalog?.toCatalogItem(isHeader = true)
        // The header, when present, always comes first, so the list is never reordered under it.
        val filteredItems = mutableListOf<CatalogItem>().apply {
            header?.let { add(it) }
            addAll(chipsItems)
        }

        updateItems(filteredItems)
    }

    private fun updateItems(list: List<CatalogItem>) {
        catalogState.value = list
    }
}
