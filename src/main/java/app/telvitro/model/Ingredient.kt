/*
 * Every property is read-only, so quantity changes go through withQuantity, which returns an
 * Ingredient; toIngredientEntity stores only the id, type and quantity.
 */
package app.telvitro.model

import ru.veldabex.telvitro.data.db.entity.IngredientType

/**
 * One line of a product's recipe: a component or another product, with its quantity and price.
 */
interface Ingredient {
    val id: Long
    val name: String
    val description: String
    val unit: String
    val price: Double
    val type: IngredientType
    val image: String
    val quantity: Double

    fun withQuantity(quantity: Double): Ingredient
}
