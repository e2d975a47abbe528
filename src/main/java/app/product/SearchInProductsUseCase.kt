/*
 * Searches product catalogs and products on the IO dispatcher and joins the two lists.
 */
package app.product

import app.data.CatalogRepository
import app.data.ProductRepository
import app.entity.CatalogType
import app.telvitro.model.ModelVariant
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Product catalogs, then products, whose names match the query. */
class SearchInProductsUseCase @Inject constructor(
    private val catalogRepository: CatalogRepository,
    private val productRepository: ProductRepository,
) {
    suspend fun search(query: String): List<ModelVariant> = withContext(Dispatchers.IO) {
        // The queries run one after the other, and plus keeps the catalogs first: 2 catalogs and 3
        // products give 5 items, with the catalogs at indexes 0 and 1.
        catalogRepository.searchCatalogs(CatalogType.PRODUCT, query).map { ModelVariant.Catalog(it) } +
            productRepository.searchProducts(query).map { ModelVariant.Product(it) }
    }
}
