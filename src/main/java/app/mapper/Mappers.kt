/*
 * Copies fields between database entities and app models, always by named arguments, so argument
 * order cannot mix fields up. Calculations and ingredients gain their product's id on the way to
 * an entity.
 */
package app.mapper

import app.entity.CalculationEntity
import app.entity.CatalogEntity
import app.entity.ComponentEntity
import app.entity.IngredientEntity
import app.entity.ProductEntity
import app.entity.UnitEntity
import app.telvitro.model.CalculationModel
import app.telvitro.model.CatalogModel
import app.telvitro.model.ComponentModel
import app.telvitro.model.Ingredient
import app.telvitro.model.ProductModel
import app.telvitro.model.UnitModel

fun catalogToModel(entity: CatalogEntity) = with(entity) {
    CatalogModel(name = name, parentId = parentId, type = type, description = description, image = image, id = id)
}

fun catalogToEntity(model: CatalogModel) = with(model) {
    CatalogEntity(name = name, parentId = parentId, type = type, description = description, image = image, id = id)
}

/**
 * Delegates to toComponentModel, so both forms always give the same result.
 */
fun componentToModel(entity: ComponentEntity) = entity.toComponentModel()

fun ComponentEntity.toComponentModel() = ComponentModel(
    name = name, quantity = quantity, unit = unit, price = price,
    description = description, image = image, catalogId = catalogId, id = id,
)

fun componentToEntity(model: ComponentModel) = with(model) {
    ComponentEntity(
        name = name, quantity = quantity, unit = unit, price = price,
        description = description, image = image, catalogId = catalogId, id = id,
    )
}

fun CalculationEntity.toCalculationModel() = CalculationModel(quantity = quantity, id = id)

/**
 * The model has no product id, so the caller passes one: a model with id 3 and productId 7 gives
 * an entity with id 3 and productId 7.
 */
fun CalculationModel.toCalculationEntity(productId: Long) =
    CalculationEntity(productId = productId, quantity = quantity, id = id)

/**
 * The ingredient's own id and type become the reference; only these and the quantity are stored,
 * not its name, price or image.
 */
fun Ingredient.toIngredientEntity(productId: Long) =
    IngredientEntity(productId = productId, ingredientId = id, ingredientType = type, quantity = quantity)

fun ProductModel.toProductEntity() = ProductEntity(
    name = name, quantity = quantity, unit = unit, extraPrice = extraPrice, nds = nds,
    description = description, image = image, catalogId = catalogId, id = id,
)

fun UnitEntity.toUnitModel() = UnitModel(id = id, name = name, position = position)

fun UnitModel.toUnitEntity() = UnitEntity(name = name, position = position, id = id)
