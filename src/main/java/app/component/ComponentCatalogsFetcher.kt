/*
 * Searches the loader's component repository by name and wraps each match as a
 * ModelVariant.Component, to be merged with catalog results.
 */
package app.component

import app.telvitro.model.ModelVariant

/**
 * Helper class for get components
 */
internal class ComponentCatalogsFetcher(private val loader: ComponentCatalogLoader,
                                        private val name: String) {
    suspend operator fun invoke() =
        loader.componentRepository.searchComponents(name).map { ModelVariant.Component(it) }
}
