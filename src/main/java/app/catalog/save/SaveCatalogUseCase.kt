/*
 * Builds one CatalogModel and picks the repository call by id alone.
 */
package app.catalog.save

import app.data.CatalogRepository
import app.entity.CatalogType
import app.telvitro.model.CatalogModel
import javax.inject.Inject

/**
 * Stores a catalog: a new one (id 0) is inserted under savedId, an existing one is updated.
 */
class SaveCatalogUseCase @Inject constructor(private val catalogRepository: CatalogRepository) {
    fun execute(id: Long, savedId: Long, name: String, description: String, type: CatalogType, imagePath: String) {
        val catalog = CatalogModel(name, savedId, type, description, imagePath, id)
        // For example, id 0 with savedId 5 inserts a new catalog under catalog 5, while id 7 goes
        // to saveCatalog as an update of catalog 7.
        if (id == 0L) catalogRepository.insertCatalog(catalog) else catalogRepository.saveCatalog(catalog)
    }
}
