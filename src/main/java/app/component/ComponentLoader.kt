/*
 * Fetches one component model by id straight from the component repository, on the caller's
 * thread.
 */
package app.component

import app.data.ComponentRepository
import app.telvitro.model.ComponentModel

/**
 * Load component model class
 */
class ComponentLoader(private val componentRepository: ComponentRepository) {
    fun loadComponent(id: Long): ComponentModel = componentRepository.getComponent(id)
}
