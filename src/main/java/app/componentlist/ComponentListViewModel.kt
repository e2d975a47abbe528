/*
 * Adapts the shared element-list view model to components. It reports the COMPONENT catalog type
 * and plugs component loading, moving, deleting and search into the base class hooks. The
 * catalog-level dependencies go straight to the parent constructor. Opening and copying a
 * component navigate through the appNavigator that the base class provides.
 */
package app.componentlist

import app.catalog.sync.CatalogSync
import app.catalog.sync.CatalogQuery
import app.catalog.sync.CatalogLookup
import app.component.ComponentCatalogLoader
import app.component.ComponentListLoader
import app.component.ComponentRefresher
import app.startup.CatalogTimestampUpdater
import app.startup.ComponentTimestampUpdater
import app.main.screen.ElementListViewModel
import app.entity.CatalogType
import app.route.ComponentRoute
import app.eventbus.SearchEventBus
import app.eventbus.ToolbarEventBus
import app.eventbus.FloatingActionEventBus
import app.data.CatalogRepository
import ru.veldabex.telvitro.ui.ElementItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ComponentListViewModel @Inject constructor(
    private val getComponentListUseCase: ComponentListLoader,
    private val searchInComponentsUseCase: ComponentCatalogLoader,
    private val deleteComponentUseCase: ComponentRefresher,
    private val updateComponentCatalogUseCase: ComponentTimestampUpdater,
    getCatalogListUseCase: CatalogQuery,
    getCatalogUseCase: CatalogLookup,
    updateCatalogParentUseCase: CatalogTimestampUpdater,
    deleteCatalogUseCase: CatalogSync,
    searchEventBus: SearchEventBus,
    toolbarEventBus: ToolbarEventBus,
    floatingButtonActionEventBus: FloatingActionEventBus,
    catalogRepository: CatalogRepository
) : ElementListViewModel(
    getCatalogListUseCase,
    getCatalogUseCase,
    updateCatalogParentUseCase,
    deleteCatalogUseCase,
    searchEventBus,
    toolbarEventBus,
    floatingButtonActionEventBus,
    catalogRepository
) {

    override fun getCatalogType(): CatalogType = CatalogType.COMPONENT

    override suspend fun moveElements(
        catalogId: Long,
        elements: List<ElementItem>
    ) {
        // filterIsInstance drops catalog entries and any other non-component items, so only
        // component ids are moved; if no components are selected, the mover is still called with
        // an empty id list.
        updateComponentCatalogUseCase.moveToCatalog(
            elements.filterIsInstance<ComponentUiModel>().map { it.id },
            catalogId
        )
    }

    override suspend fun deleteElement(id: Long) {
        deleteComponentUseCase.delete(id)
    }

    override fun getCatalogElements(catalogId: Long): List<ElementItem> {
        // Every loaded model is mapped to a UI row in the order the loader returns.
        return getComponentListUseCase.loadComponents(catalogId).toComponentUiModels()
    }

    /**
     * With several components selected, only the first in list order is used; with none selected,
     * nothing is navigated.
     */
    override fun copySelected() {
        // Открываем первый выбранный компонент в режиме копирования
        getElements().filterIsInstance<ComponentUiModel>()
            .firstOrNull { it.selected.value }?.let {
                appNavigator.navigate(ComponentRoute(componentId = it.id, copy = true))
            }
    }

    /**
     * The return type is whatever the loader returns, and results can include catalogs as well as
     * components.
     */
    override suspend fun searchElements(query: String) =
        searchInComponentsUseCase.loadComponentsAndCatalogs(query)

    /**
     * Called by the screen for a tap on a component while nothing is selected.
     */
    fun openComponent(id: Long) {
        appNavigator.navigate(ComponentRoute(componentId = id))
    }
}
