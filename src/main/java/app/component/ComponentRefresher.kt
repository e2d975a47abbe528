/*
 * Deletes a component by id, running the repository call on the IO dispatcher so the calling
 * thread is not blocked.
 */
package app.component

import app.data.ComponentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Remove component entity by id
 */
class ComponentRefresher(private val componentRepository: ComponentRepository) {

    suspend fun delete(id: Long) {
        withContext(Dispatchers.IO) {
            componentRepository.deleteComponent(id)
        }
    }
}
