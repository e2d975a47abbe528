/*
 * Fetches one catalog by id from the repository and rejects a zero id.
 */
package app.catalog.sync

import app.data.CatalogRepository
import app.telvitro.model.CatalogModel

class CatalogLookup(
    private val catalogRepository: CatalogRepository
) {
    operator fun invoke(itemId: Long): CatalogModel? {
        // A zero id throws before the repository is asked.
        if (itemId == 0L) throw IllegalArgumentException("Invalid catalog id: $itemId")
        return catalogRepository.getCatalog(itemId)
    }
}
