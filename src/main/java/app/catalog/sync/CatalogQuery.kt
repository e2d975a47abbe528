/*
 * Returns the catalogs of one type that the repository reports for the given id, with no extra
 * filtering.
 */
package app.catalog.sync

import app.data.CatalogRepository
import app.entity.CatalogType
import app.telvitro.model.CatalogModel

class CatalogQuery(
    private val catalogRepository: CatalogRepository
) {
    operator fun invoke(itemId: Long, catalogType: CatalogType): List<CatalogModel> {
        return catalogRepository.getCatalogsOfType(itemId, catalogType)
    }
}
