/*
 * Runs the catalog search and the component search for one name at the same time and joins the
 * results into one list of model variants.
 */
package app.component

import app.data.CatalogRepository
import app.data.ComponentRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Load component model list and catalogs
 */
class ComponentCatalogLoader(internal val componentRepository: ComponentRepository,
                             internal val catalogRepository: CatalogRepository) {
    suspend fun loadComponentsAndCatalogs(name: String) = coroutineScope {
        // Both tasks run as children of coroutineScope, so if one fails the other is cancelled and
        // the exception is thrown from this call.
        val catalogsTask = async { CatalogComponentsFetcher(this@ComponentCatalogLoader, name).invoke() }
        val componentsTask = async { ComponentCatalogsFetcher(this@ComponentCatalogLoader, name).invoke() }
        // Catalogs always come before components, whichever task finishes first.
        return@coroutineScope catalogsTask.await() + componentsTask.await()
    }
}
