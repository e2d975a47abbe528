/*
 * Searches the loader's catalog repository for component-type catalogs matching the name and wraps
 * each result as a ModelVariant.Catalog.
 */
package app.component

import app.entity.CatalogType
import app.telvitro.model.ModelVariant

/**
 * Helper class for get catalogs types component
 */
internal class CatalogComponentsFetcher(private val loader: ComponentCatalogLoader,
                                        private val name: String) {
    suspend operator fun invoke() =
        loader.catalogRepository.searchCatalogs(CatalogType.COMPONENT, name).map { ModelVariant.Catalog(it) }
}
