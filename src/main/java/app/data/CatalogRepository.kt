/*
 * Wraps the catalog DAO from DatabaseManager, converting stored entities to CatalogModel on reads
 * and models to entities on writes.
 */
package app.data

import app.entity.CatalogEntity
import app.entity.CatalogType
import app.mapper.catalogToEntity
import app.mapper.catalogToModel
import app.telvitro.model.CatalogModel

class CatalogRepository(
    private val databaseRepository: DatabaseManager
) {
    /**
     * Fetched from DatabaseManager on each access rather than held, so every call uses whatever
     * DAO the manager returns at that moment.
     */
    private val catalogDao get() = databaseRepository.getCatalogDao()

    fun getAllCatalogs(): List<CatalogModel> = catalogDao.findAll().map { catalogToModel(it) }

    /**
     * Returns the DAO's entities directly, without mapping them to models.
     */
    fun getCatalogsByIds(catalogIdList: List<Long>) = catalogDao.findByIds(catalogIdList)

    fun getCatalogsOfType(parentId: Long, catalogType: CatalogType): List<CatalogModel> {
        return catalogDao.findByParentIdAndType(parentId, catalogType).map { catalogToModel(it) }

    }

    fun getCatalog(id: Long) = catalogToModel(catalogDao.findById(id))

    fun hasCatalog(id: Long) = catalogDao.existsById(id)

    fun insertCatalog(catalog: CatalogModel) {
        // The id returned by insertAndGetId is dropped.
        catalogDao.insertAndGetId(catalogToEntity(catalog))
    }

    fun updateCatalogEntity(catalog: CatalogEntity) = catalogDao.update(catalog)

    fun saveCatalog(catalog: CatalogModel) = updateCatalogEntity(catalogToEntity(catalog))

    fun deleteCatalogById(id: Long) = catalogDao.deleteById(id)

    fun searchCatalogs(catalogType: CatalogType, filter: String = "") =
        catalogDao.findByTypeAndName(catalogType, filter).map { catalogToModel(it) }
}
