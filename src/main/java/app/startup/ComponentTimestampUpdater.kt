package app.startup

import app.data.ComponentRepository

class ComponentTimestampUpdater(private val componentRepository: ComponentRepository) {
    /**
     * Writes timestamp into catalogId of each component returned, updating them one by one.
     */
    fun updateTimestamps(componentIdList: List<Long>, timestamp: Long) = componentRepository
        .getComponentsByIds(componentIdList)
        .map { entity ->
            entity.copy(catalogId = timestamp)
        }.forEach { entity -> componentRepository.updateComponentEntity(entity) }
}
