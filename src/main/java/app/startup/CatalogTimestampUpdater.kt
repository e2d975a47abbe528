package app.startup

import app.data.CatalogRepository

class CatalogTimestampUpdater(private val catalogRepository: CatalogRepository) {
    /**
     * Moves each catalog into the catalog parentId, one update per entity.
     */
    fun moveToCatalog(catalogIdList: List<Long>, parentId: Long) = catalogRepository
        .getCatalogsByIds(catalogIdList)
        .map { entity ->
            entity.copy(parentId = parentId)
        }.forEach { entity -> catalogRepository.updateCatalogEntity(entity) }
}
