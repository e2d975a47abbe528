package productlist

import app.catalog.sync.CatalogLookup
import app.catalog.sync.CatalogQuery
import app.catalog.sync.CatalogSync
import app.data.CatalogRepository
import app.entity.CatalogType
import app.event.FloatingActionEventBus
import app.event.SearchEventBus
import app.event.ToolbarEventBus
import app.main.screen.ElementListViewModel
import app.navigation.navigate
import app.product.DeleteProductUseCase
import app.product.ProductListUseCase
import app.product.SearchInProductsUseCase
import app.route.ElementRoute
import app.startup.CatalogTimestampUpdater
import app.startup.ProductTimestampUpdater
import ru.veldabex.telvitro.ui.ElementItem

class ProductListViewModel(
    private val getProductListUseCase: ProductListUseCase,
    private val searchInProductsUseCase: SearchInProductsUseCase,
    private val deleteProductUseCase: DeleteProductUseCase,
    private val updateProductCatalogUseCase: ProductTimestampUpdater,
    getCatalogListUseCase: CatalogQuery,
    getCatalogUseCase: CatalogLookup,
    updateCatalogParentUseCase: CatalogTimestampUpdater,
    deleteCatalogUseCase: CatalogSync,
    searchEventBus: SearchEventBus,
    toolbarEventBus: ToolbarEventBus,
    floatingButtonActionEventBus: FloatingActionEventBus,
    catalogRepository: CatalogRepository,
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
    /**
     * Makes the base list work with product catalogs.
     */
    override val listType = CatalogType.PRODUCT

    override suspend fun moveElements(catalogId: Long, list: List<ElementItem>) {
        // Only products are moved here; catalog items in the list are skipped. If none are
        // selected, an empty id list is passed.
        val productIds = list.filterIsInstance<ProductUiModel>().map { it.id }
        updateProductCatalogUseCase.updateTimestamps(productIds, catalogId)

    }

    override suspend fun deleteElement(id: Long) {
        deleteProductUseCase.delete(id)
    }

    /**
     * Unlike the other overrides, this one is not suspend, so products are fetched and mapped
     * synchronously.
     */
    override fun getCatalogElements(catalogId: Long): List<ElementItem> {
        return getProductListUseCase.getProducts(catalogId).toProductUiModels()
    }

    override suspend fun queryElements(query: String): List<ElementItem> {
        return searchInProductsUseCase.search(query)
    }

    override fun copySelectedElements() {
        // Only the first selected product is copied. If no product is selected, nothing is
        // navigated.
        val product = elements.filterIsInstance<ProductUiModel>().find { it.selection.value }
        // isCopy marks the route as a copy of this product rather than an edit of it.
        product?.let { navigator.navigate(ElementRoute(id = it.id, isCopy = true)) }
    }

    override fun openProduct(id: Long) {
        navigator.navigate(ElementRoute(id = id))
    }
}
