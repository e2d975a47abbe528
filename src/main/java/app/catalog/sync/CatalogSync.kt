/*
 * Deletes a catalog subtree on the IO dispatcher. The type decides which items go first:
 * components by owner or products by group. Then each nested catalog of the same type is deleted
 * through a recursive call, and the catalog's own row is removed last.
 */
package app.catalog.sync

import app.data.CatalogRepository
import app.data.ComponentRepository
import app.data.ProductRepository
import app.entity.CatalogType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CatalogSync(
    private val catalogRepository: CatalogRepository,
    private val componentRepository: ComponentRepository,
    private val productRepository: ProductRepository
) {
    // Deletes the catalog together with its items and, recursively, its nested catalogs.
    suspend operator fun invoke(catalogId: Long, destination: CatalogType) {
        withContext(Dispatchers.IO) {
            // Any type other than COMPONENT takes the product branch.
            if (destination == CatalogType.COMPONENT) {
                componentRepository.getComponentsByOwner(catalogId).forEach {
                    componentRepository.deleteComponent(it.id)
                }
            } else {
                productRepository.getProductsByGroup(catalogId).forEach {
                    productRepository.deleteProduct(it.id)
                }
            }

            // Each recursion passes the same destination, so only nested catalogs of that type are
            // visited.
            catalogRepository.getCatalogsOfType(catalogId, destination).forEach {
                invoke(it.id, destination)
            }

            // Children are removed before their parent row is deleted.
            catalogRepository.deleteCatalogById(catalogId)
        }
    }
}
