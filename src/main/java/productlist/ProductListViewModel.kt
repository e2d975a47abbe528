/*
 * Adapts the shared element-list view model to products. Catalog dependencies go straight to
 * ElementListViewModel, while the product use cases back the overridden hooks for loading,
 * searching, moving and deleting. Navigation uses the inherited appNavigator. Both copying and
 * opening lead to ProductRoute.
 */
package productlist

import app.catalog.sync.CatalogLookup
import app.catalog.sync.CatalogQuery
import app.catalog.sync.CatalogSync
import app.data.CatalogRepository
import app.entity.CatalogType
import app.eventbus.FloatingActionEventBus
import app.eventbus.SearchEventBus
import app.eventbus.ToolbarEventBus
import app.main.screen.ElementListViewModel
import app.product.DeleteProductUseCase
import app.product.ProductListUseCase
import app.product.SearchInProductsUseCase
import app.route.ProductRoute
import app.startup.CatalogTimestampUpdater
import app.startup.ProductTimestampUpdater
import app.telvitro.model.ModelVariant
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import ru.veldabex.telvitro.ui.ElementItem

@HiltViewModel
class ProductListViewModel @Inject constructor(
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
     * Declares PRODUCT as the catalog type that this list works with.
     */
    override fun getCatalogType() = CatalogType.PRODUCT

    override suspend fun moveElements(catalogId: Long, list: List<ElementItem>) {
        // Only product entries are moved here, since catalogs in the list are filtered out. For
        // example, two products and one catalog give two ids.
        val productIds = list.filterIsInstance<ProductUiModel>().map { it.id }
        updateProductCatalogUseCase.moveToCatalog(productIds, catalogId)

    }

    override suspend fun deleteElement(id: Long) {
        deleteProductUseCase.delete(id)
    }

    /**
     * Each product of the catalog becomes a ProductUiModel, so this method returns product entries
     * only.
     */
    override fun getCatalogElements(catalogId: Long): List<ElementItem> {
        return getProductListUseCase.getProducts(catalogId).toProductUiModels()
    }

    override suspend fun searchElements(query: String): List<ModelVariant> {
        return searchInProductsUseCase.search(query)
    }

    override fun copySelected() {
        // find takes the first selected product in list order. If several are selected only that
        // one is copied, and if none is selected nothing happens.
        val product = getElements().filterIsInstance<ProductUiModel>().find { it.selected.value }
        product?.let { appNavigator.navigate(ProductRoute(productId = it.id, isCopy = true)) }
    }

    /**
     * The screen calls this on a tap when nothing is selected.
     */
    fun openProduct(id: Long) {
        appNavigator.navigate(ProductRoute(productId = id))
    }
}
