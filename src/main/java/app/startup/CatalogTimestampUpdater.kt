package app.startup

import app.data.CatalogRepository

class CatalogTimestampUpdater(private val catalogRepository: CatalogRepository) {
    /**
     * Writes timestamp into parentId of each catalog returned, one update per entity.
     */
    fun updateTimestamps(catalogIdList: List<Long>, timestamp: Long) = catalogRepository
        .getCatalogsByIds(catalogIdList)
        .map { entity ->
            entity.copy(parentId = timestamp)
        }.forEach { entity -> catalogRepository.updateCatalogEntity(entity) }
}
