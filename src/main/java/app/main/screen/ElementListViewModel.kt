/*
 * An abstract screen model for a catalog tree. It shows the opened catalog as a heading, then that
 * catalog's subcatalogs, then the subclass's elements, and it reacts to search, toolbar and
 * floating-button events. onStarted launches one job that loads the current level and collects the
 * event buses, and onDisposed cancels that job. Selection lives in each item's selected flag:
 * toggleSelection derives a SelectionState and publishes it, and a NONE state clears the flags. A
 * move works in two steps: moveSelectedElements opens a picker, and the next load applies the
 * chosen target through applyPendingMove.
 */
package app.main.screen

import app.action.CreateAction
import app.action.SelectionState
import app.action.ToolbarEvent
import app.catalog.list.CatalogItem
import app.catalog.list.toCatalogItem
import app.catalog.list.toCatalogItems
import app.catalog.sync.CatalogLookup
import app.catalog.sync.CatalogQuery
import app.catalog.sync.CatalogSync
import app.componentlist.toComponentUiModel
import app.data.CatalogRepository
import app.entity.CatalogType
import app.eventbus.FloatingActionEventBus
import app.eventbus.SearchEventBus
import app.eventbus.ToolbarEventBus
import app.telvitro.model.CatalogModel
import app.telvitro.model.ModelVariant
import productlist.toProductUiModel
import app.route.CatalogListRoute
import app.route.CatalogCreateRoute
import app.route.ComponentRoute
import app.route.ProductRoute
import app.route.takeCatalogId
import app.startup.CatalogTimestampUpdater
import ru.veldabex.telvitro.ui.ComposeViewModel
import ru.veldabex.telvitro.ui.ElementItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import androidx.activity.compose.BackHandler
import androidx.lifecycle.viewModelScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

abstract class ElementListViewModel(
    private val getCatalogListUseCase: CatalogQuery,
    private val getCatalogUseCase: CatalogLookup,
    private val updateCatalogParentUseCase: CatalogTimestampUpdater,
    private val deleteCatalogUseCase: CatalogSync,
    private val searchEventBus: SearchEventBus,
    private val toolbarEventBus: ToolbarEventBus,
    private val floatingButtonActionEventBus: FloatingActionEventBus,
    private val catalogRepository: CatalogRepository
) : ComposeViewModel(), DataRepository {

    /**
     * Set by onPaused and cleared by onStarted and onResumed, so a resume reloads only after a
     * pause that no fresh start has followed.
     */
    private var needsReload = false
    /** The collectors started by [onStarted]; one set at a time, while the page is shown. */
    private var startedJob: Job? = null
    /**
     * Compose state: readers recompose when a new list is assigned, while each item's selected
     * flag changes on its own without replacing the list.
     */
    private var elementList: List<ElementItem> by mutableStateOf(emptyList())
    private var selectionActive: Boolean by mutableStateOf(false)
    /**
     * Null stands for the root level, which the rest of the code addresses as id 0.
     */
    private var currentCatalog: CatalogModel? by mutableStateOf(null)

    private val currentCatalogId: Long
        get() = currentCatalog?.id ?: 0L

    private fun setElementsState(list: List<ElementItem>) {
        elementList = list
    }

    private fun setSelectionToolbarState(show: Boolean) {
        selectionActive = show
    }

    /**
     * Back uses this to step up one level; an id of 0 skips the lookup and shows the root.
     */
    private fun openCatalog(catalogId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            currentCatalog = if (catalogId != 0L) {
                getCatalogUseCase(catalogId)
            } else {
                null
            }
            loadElementsForCatalog(currentCatalogId)
        }
    }

    /**
     * Applies a finished move, clears the list, then shows the opened catalog as a heading, then
     * its subcatalogs, then its elements.
     */
    private suspend fun loadElementsForCatalog(catalogId: Long) {
        // A finished move is applied before the list is cleared, while the selection is still in
        // it.
        applyPendingMove()
        // Clearing happens only after applyPendingMove, because the move reads the selected flags
        // from the old list.
        setElementsState(emptyList())
        var catalogItems: List<ElementItem> = emptyList()
        var elementItems: List<ElementItem> = emptyList()
        // Both queries run at once; coroutineScope returns only when both finish, and a failure in
        // one cancels the other and is rethrown here.
        coroutineScope {
            val catalogsDeferred = async {
                getCatalogListUseCase(catalogId, getCatalogType()).toCatalogItems()
            }
            val elementsDeferred = async { getCatalogElements(catalogId) }
            catalogItems = catalogsDeferred.await()
            elementItems = elementsDeferred.await()
        }
        // Example: a catalog with two subcatalogs and three elements gives six items: the heading,
        // two catalogs, then three elements. At the root there is no heading, so the same contents
        // give five.
        val all = ArrayList<ElementItem>()
        // The opened catalog itself heads the list.
        currentCatalog?.let { all.add(it.toCatalogItem(true)) }
        all.addAll(catalogItems)
        all.addAll(elementItems)
        setElementsState(all)
    }

    private suspend fun applyPendingMove() {
        // The move target is read on the main thread, once: reading it takes it away. Null means
        // no move has been chosen, and nothing is changed.
        val targetCatalogId = withContext(Dispatchers.Main) {
            appNavigator.takeCatalogId()
        } ?: return
        val selected = elementList.filter { it.selected.value }
        withContext(Dispatchers.IO) {
            // Only catalog items get a new parent here; moveElements receives the whole selection,
            // catalogs included.
            val catalogIds = selected.filterIsInstance<CatalogItem>().map { it.id }
            updateCatalogParentUseCase.moveToCatalog(catalogIds, targetCatalogId)
            moveElements(targetCatalogId, selected)
        }
        // The moved items have left this list, so nothing is selected any more.
        toolbarEventBus.setState(SelectionState.NONE)
    }

    private suspend fun deleteCatalog(catalogId: Long) {
        deleteCatalogUseCase(catalogId, getCatalogType())
    }

    private suspend fun deleteSelectedElements() {
        withContext(Dispatchers.IO) {
            // Catalogs go through deleteCatalog and all other items through deleteElement; the
            // list then drops the selected items without reloading.
            for (element in elementList.filter { it.selected.value }) {
                if (element is CatalogItem) {
                    deleteCatalog(element.id)
                } else {
                    deleteElement(element.id)
                }
            }
            setElementsState(elementList.filter { !it.selected.value })
        }
    }

    /**
     * The new catalog is placed under the opened one, or under id 0 at the root.
     */
    private fun createCatalog() {
        appNavigator.navigate(CatalogCreateRoute(getCatalogType(), currentCatalogId))
    }

    private fun createElement() {
        // PRODUCT opens the product editor, and any other type opens the component editor.
        val route = if (getCatalogType() == CatalogType.PRODUCT) {
            ProductRoute(currentCatalogId)
        } else {
            ComponentRoute(currentCatalogId)
        }
        appNavigator.navigate(route)
    }

    private fun moveSelectedElements() {
        val catalogIds = elementList
            .filter { it.selected.value }
            .filterIsInstance<CatalogItem>()
            .map { it.id }
        // Only catalog ids go to the picker. The other selected items stay selected in this list
        // until applyPendingMove reads them after the target is chosen.
        appNavigator.navigate(CatalogListRoute(getCatalogType(), currentCatalogId, catalogIds))
    }

    private fun openFirstSelected() {
        // Only catalogs count; the first selected one in list order is edited, and with none
        // selected nothing happens.
        val firstSelected = elementList
            .filterIsInstance<CatalogItem>()
            .firstOrNull { it.selected.value }
        if (firstSelected != null) {
            appNavigator.navigate(CatalogCreateRoute(firstSelected.id))
        }
    }

    private suspend fun search(query: String) {
        // Results of any other variant are dropped. The hits replace the list without a heading
        // item.
        val items: List<ElementItem> = searchElements(query).mapNotNull { result ->
            when (result) {
                is ModelVariant.Catalog -> result.catalog.toCatalogItem()
                is ModelVariant.Product -> result.product.toProductUiModel()
                is ModelVariant.Component -> result.component.toComponentUiModel()
                else -> null
            }
        }
        setElementsState(items)
    }

    override fun getElements(): List<ElementItem> = elementList

    override fun hasSelection(): Boolean = selectionActive

    override fun onStarted() {
        super.onStarted()
        // A full load follows, so a pending reload from a pause is no longer needed.
        needsReload = false
        // A new start replaces the collectors of the one before, so they never run twice.
        startedJob?.cancel()
        startedJob = viewModelScope.launch(Dispatchers.IO) {
            // The stored catalog may no longer exist by the time the page is shown again; in that
            // case the root level is shown instead.
            if (currentCatalogId != 0L && !catalogRepository.hasCatalog(currentCatalogId)) {
                currentCatalog = null
            }
            loadElementsForCatalog(currentCatalogId)

            // Blank queries are ignored, so the current list stays as it is.
            searchEventBus.events
                .filter { it.isNotBlank() }
                .onEach(this@ElementListViewModel::search)
                .launchIn(this)

            // Closing the search shows the catalog contents again. The state held now is skipped:
            // the level was just loaded above.
            searchEventBus.isActive
                .drop(1)
                .filter { !it }
                .onEach { loadElementsForCatalog(currentCatalogId) }
                .launchIn(this)

            // NONE can come from any sender, including delete, edit and applyPendingMove; the
            // hasSelection check skips the clearing when nothing is selected.
            toolbarEventBus.state
                .filter { it == SelectionState.NONE }
                .onEach {
                    if (hasSelection()) {
                        for (element in getElements()) {
                            element.selected.value = false
                        }
                        setSelectionToolbarState(false)
                    }
                }
                .launchIn(this)

            // CATALOG_EDIT and DELETE end the selection by publishing NONE, which the collector
            // above turns into cleared flags. MOVE keeps the selection, because applyPendingMove
            // needs it later.
            toolbarEventBus.events
                .onEach {
                    when (it) {
                        ToolbarEvent.ELEMENT_COPY -> copySelected()
                        ToolbarEvent.CATALOG_EDIT -> {
                            openFirstSelected()
                            toolbarEventBus.setState(SelectionState.NONE)
                        }
                        ToolbarEvent.MOVE -> moveSelectedElements()
                        ToolbarEvent.DELETE -> {
                            deleteSelectedElements()
                            toolbarEventBus.setState(SelectionState.NONE)
                        }
                    }
                }
                .flowOn(Dispatchers.Main)
                .launchIn(this)

            floatingButtonActionEventBus.events
                .onEach {
                    when (it) {
                        CreateAction.CREATE_ELEMENT -> createElement()
                        CreateAction.CREATE_CATALOG -> createCatalog()
                    }
                }
                .flowOn(Dispatchers.Main)
                .launchIn(this)
        }
    }

    /** The page has left the screen: its collectors stop until it is shown again. */
    override fun onDisposed() {
        startedJob?.cancel()
    }

    override fun onPaused() {
        // The next onResumed reloads the level, since its contents may have changed elsewhere.
        needsReload = true
    }

    override fun onResumed() {
        if (needsReload) {
            needsReload = false
            viewModelScope.launch(Dispatchers.IO) {
                loadElementsForCatalog(currentCatalogId)
            }
        }
    }

    override fun onCatalogOpened(catalog: CatalogItem) {
        viewModelScope.launch(Dispatchers.IO) {
            // The heading item leads back to the parent catalog.
            val catalogId = if (catalog.isCurrent) catalog.parentCatalogId else catalog.id
            // Example: tapping the heading of catalog 7 whose parent is 3 opens 3; a parent of 0
            // opens the root without a lookup.
            currentCatalog = if (catalogId != 0L) {
                getCatalogUseCase(catalogId)
            } else {
                null
            }
            // Turning search off makes the isActive collector reload the level, so loading here as
            // well would run the same load twice.
            if (searchEventBus.isActive.value) {
                searchEventBus.setActive(false)
            } else {
                loadElementsForCatalog(catalogId)
            }
        }
    }

    override fun toggleSelection(element: ElementItem) {
        // The heading item can never be selected.
        if (element is CatalogItem && element.isCurrent) return

        element.selected.value = !element.selected.value

        val selected: List<ElementItem> = elementList.filter { it.selected.value }
        val selectedCatalogs: List<CatalogItem> =
            selected.filterIsInstance<CatalogItem>()

        setSelectionToolbarState(selected.isNotEmpty())

        // Example: one catalog selected gives SINGLE_CATALOG, one element gives SINGLE_ELEMENT,
        // and a catalog plus an element gives MULTI.
        val state: SelectionState = when {
            selected.isEmpty() -> SelectionState.NONE
            selected.size > 1 -> SelectionState.MULTI
            selectedCatalogs.size == 1 -> SelectionState.SINGLE_CATALOG
            else -> SelectionState.SINGLE_ELEMENT
        }

        toolbarEventBus.setState(state)
    }

    @Composable
    override fun Attach() {
        super.Attach()

        // Back opens the parent catalog while the drawer is closed.
        BackHandler(
            enabled = !LocalDrawerState.current.isOpen && currentCatalog != null
        ) {
            // The non-null check holds because the handler is enabled only while a catalog is
            // open; a parent id of 0 returns to the root.
            openCatalog(checkNotNull(currentCatalog).parentId)
        }
    }

    /**
     * Receives the target id and every selected item, including catalogs whose parent has already
     * been changed.
     */
    abstract suspend fun moveElements(targetCatalogId: Long, items: List<ElementItem>)

    abstract suspend fun deleteElement(elementId: Long)

    abstract fun getCatalogType(): CatalogType

    /**
     * Not suspending; it runs inside the loader's async block on whatever dispatcher the load
     * uses.
     */
    abstract fun getCatalogElements(catalogId: Long): List<ElementItem>

    abstract fun copySelected()

    /**
     * Only catalog, product and component variants are shown; search drops any others.
     */
    abstract suspend fun searchElements(query: String): List<ModelVariant>

}
