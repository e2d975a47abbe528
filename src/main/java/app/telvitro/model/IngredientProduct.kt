/*
 * Adapts a product into an ingredient line, so products can sit inside other products' ingredient
 * lists and be priced by the amount used.
 */
package app.telvitro.model

import ru.veldabex.telvitro.data.db.entity.IngredientType

data class IngredientProduct(
    val product: ProductModel,
    override val quantity: Double
) : Ingredient {

    override val id: Long = product.id

    override val name: String = product.name

    override val description: String = product.description

    override val unit: String = product.unit

    /**
     * Reading pricePerUnit sums the nested product's own ingredients, so cost rolls up through
     * each level; a nested product with zero quantity contributes 0.0.
     */
    override val price: Double = quantity * product.pricePerUnit

    override val type: IngredientType = IngredientType.PRODUCT

    override val image: String = product.image

    override fun withQuantity(quantity: Double): IngredientProduct = IngredientProduct(product, quantity)

}
