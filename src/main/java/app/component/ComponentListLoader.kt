package app.component

import app.data.ComponentRepository
import app.telvitro.model.ComponentModel

/**
 * Load component model list by owner entity id
 */
class ComponentListLoader(private val componentRepository: ComponentRepository) {
    /**
     * Blocking call on the caller's thread; id is the owner's id.
     */
    fun loadComponents(id: Long): List<ComponentModel> =
        componentRepository.getComponentsByOwner(id)
}
