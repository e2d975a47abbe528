/*
 * Loads and saves products together with their ingredients and calculations, turning database
 * entities into ProductModel objects and back. Reads go through toProduct, which fetches a
 * product's calculations and, through loadIngredients, its product and component ingredients.
 * Nested product ingredients are built by calling toProduct again, so a whole ingredient tree is
 * loaded. Writes store the product row first. The two sync methods then reconcile the ingredient
 * and calculation tables against the model lists, deleting rows missing from the model and
 * inserting or updating the rest.
 */
package app.data

import app.dao.CalculationDao
import app.dao.ComponentDao
import app.dao.IngredientDao
import app.dao.ProductDao2
import app.entity.ProductEntity
import app.mapper.toCalculationEntity
import app.mapper.toCalculationModel
import app.mapper.toComponentModel
import app.mapper.toIngredientEntity
import app.mapper.toProductEntity
import app.telvitro.model.CalculationModel
import app.telvitro.model.Ingredient
import app.telvitro.model.IngredientComponent
import app.telvitro.model.IngredientProduct
import app.telvitro.model.ProductModel
import ru.veldabex.telvitro.data.db.entity.IngredientType

class ProductRepository(private val databaseRepository: DatabaseRepository) {

    private fun getProductItemDao(): CalculationDao {
        return databaseRepository.calculationDao
    }

    private fun getComponentDao(): ComponentDao {
        return databaseRepository.componentDao
    }

    private fun getIngredientDao(): IngredientDao {
        return databaseRepository.ingredientDao
    }

    private fun getProductDao(): ProductDao2 {
        return databaseRepository.productDao
    }

    private fun toProduct(productEntity: ProductEntity): ProductModel {
        val calculations = getProductItemDao()
            .findByProductId(productEntity.id)
            .map { it.toCalculationModel() }
        return with(productEntity) {
            ProductModel(
                name = name,
                quantity = quantity,
                unit = unit,
                calculations = calculations,
                extraPrice = extraPrice,
                nds = nds,
                description = description,
                image = image,
                catalogId = catalogId,
                ingredients = loadIngredients(id),
                id = id,
            )
        }
    }

    private fun loadIngredients(productId: Long): List<Ingredient> {
        // Ingredient rows are split by type because product and component ingredients are resolved
        // through different DAOs.
        val ingredientEntities = getIngredientDao().getByProductId(productId)
        val productIngredientEntities = ingredientEntities
            .filter { it.ingredientType == IngredientType.PRODUCT }
        val componentIngredientEntities = ingredientEntities
            .filter { it.ingredientType == IngredientType.COMPONENT }
        // Each loaded product is paired with the first ingredient row whose ingredientId matches
        // its id, which supplies the quantity; a product with no matching row is dropped.
        val products = getProductDao().getByIds(productIngredientEntities.map { it.ingredientId })
            .mapNotNull {
                // Get ingredient product entity associated with entity
                val ingredientProductEntity = productIngredientEntities
                    .firstOrNull { ingredient -> ingredient.ingredientId == it.id }
                    ?: return@mapNotNull null
                IngredientProduct(toProduct(it), ingredientProductEntity.quantity)
            }
        // Component ingredients follow the same matching rule, applied to the list returned for
        // the component ids.
        val components = getComponentDao().insertAll(componentIngredientEntities.map { it.ingredientId })
            .mapNotNull {
                // Get ingredient component entity associated with entity
                val ingredientComponentEntity = componentIngredientEntities
                    .firstOrNull { ingredient -> ingredient.ingredientId == it.id }
                    ?: return@mapNotNull null
                IngredientComponent(it.toComponentModel(), ingredientComponentEntity.quantity)
            }
        // Product ingredients always come before component ingredients, whatever order the rows
        // were stored in.
        return products + components
    }

    private fun loadProduct(id: Long): ProductModel {
        return toProduct(getProductDao().getById(id))
    }

    private fun syncProductItems(productId: Long, calculations: List<CalculationModel>) {
        val oldCalculations = getProductItemDao().findByProductId(productId)
        // Remove calculations that are no longer in the list
        oldCalculations
            .filter {
                // Old rows are deleted when no model has the same id. For example, stored ids 1
                // and 2 with model ids 2 and 0 delete 1, update 2 and insert the new one.
                calculations.none { calculation -> calculation.id == it.id }
            }
            .forEach {
                getProductItemDao().delete(it)
            }
        // Insert or update calculations
        for (calculation in calculations) {
            val entity = calculation.toCalculationEntity(productId)
            // An id of 0 marks a calculation that is not yet stored.
            if (calculation.id == 0L) {
                getProductItemDao().insertAndGetId(entity)
            } else {
                getProductItemDao().update(entity)
            }
        }
    }

    private fun syncIngredients(productId: Long, ingredients: List<Ingredient>) {
        val oldIngredients = getIngredientDao().getByProductId(productId)
        // Remove ingredients that are no longer in the list
        oldIngredients
            .filter {
                // A row survives only if some model matches both its ingredientId and its type, so
                // changing an ingredient's type deletes the old row and the loop below inserts a
                // new one.
                ingredients.none { ingredient -> ingredient.id == it.ingredientId && ingredient.type == it.ingredientType }
            }
            .forEach {
                getIngredientDao().delete(it)
            }
        // Insert or update ingredients
        for (ingredient in ingredients) {
            // Presence is checked per ingredient after the deletions and chooses update or insert
            // by product, ingredient id and type rather than by a row id.
            val hasIngredient = getIngredientDao().hasIngredient(
                productId = productId, ingredientId = ingredient.id, ingredientType = ingredient.type
            )
            val entity = ingredient.toIngredientEntity(productId)
            if (hasIngredient) {
                getIngredientDao().update(entity)
            } else {
                getIngredientDao().insertAndGetId(entity)
            }
        }
    }

    fun saveProduct(product: ProductModel) {
        // The id returned by insert is used for the child rows, so the model's own id is not
        // relied on here.
        val productId = getProductDao().insert(product.toProductEntity())
        syncIngredients(productId, product.ingredients)
        syncProductItems(productId, product.calculations)
    }

    fun deleteProduct(productId: Long) {
        getIngredientDao().setType(productId, IngredientType.PRODUCT)
        getProductDao().deleteById(productId)
    }

    fun getProduct(id: Long): ProductModel {
        return loadProduct(id)
    }

    fun getProductCount(): Int {
        return getProductDao().count()
    }

    /**
     * Each product is built through toProduct, so every call also runs queries for its
     * calculations and nested ingredients.
     */
    fun getAllProducts(): List<ProductModel> {
        return getProductDao().getAll()
            .map { toProduct(it) }
    }

    fun getProductsByGroup(catalogId: Long): List<ProductModel> {
        return getProductDao().getByCatalogId(catalogId)
            .map { toProduct(it) }
    }

    fun searchProducts(filter: String): List<ProductModel> {
        return getProductDao().searchByName(filter)
            .map { toProduct(it) }
    }

    /**
     * Returns raw entities, without calculations or ingredients attached.
     */
    fun getProductsByIds(productIdList: List<Long>): List<ProductEntity> {
        return getProductDao().getByIds(productIdList)
    }

    /**
     * Writes only the product row; the ingredient and calculation tables are left as they are.
     */
    fun updateProductRow(product: ProductEntity) {
        getProductDao().update(product)
    }

    fun updateProduct(product: ProductModel) {
        // Unlike saveProduct, the model's own id is used for both sync calls, so it must belong to
        // a product that is already stored.
        updateProductRow(product.toProductEntity())
        syncIngredients(product.id, product.ingredients)
        syncProductItems(product.id, product.calculations)
    }
}
