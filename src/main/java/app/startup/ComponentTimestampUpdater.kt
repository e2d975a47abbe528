package app.startup

import app.data.ComponentRepository

class ComponentTimestampUpdater(private val componentRepository: ComponentRepository) {
    /**
     * Moves each component into the catalog catalogId, updating them one by one.
     */
    fun moveToCatalog(componentIdList: List<Long>, catalogId: Long) = componentRepository
        .getComponentsByIds(componentIdList)
        .map { entity ->
            entity.copy(catalogId = catalogId)
        }.forEach { entity -> componentRepository.updateComponentEntity(entity) }
}
