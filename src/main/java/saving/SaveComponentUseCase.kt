/*
 * Saves a component on the IO dispatcher and hands back the id under which it is stored.
 */
package saving

import app.data.ComponentRepository
import app.telvitro.model.ComponentModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.inject.Inject

/** Saves a component: id 0 inserts a new one, any other id updates it. Returns the component's id. */
class SaveComponentUseCase @Inject constructor(private val componentRepository: ComponentRepository) {
    suspend fun save(component: ComponentModel): Long = withContext(Dispatchers.IO) {
        // A new component returns the id that insertComponent gives. An existing one returns its
        // own id after the update, e.g. id 12 is saved and 12 comes back.
        if (component.id == 0L) componentRepository.insertComponent(component)
        else component.id.also { componentRepository.saveComponent(component) }
    }
}
