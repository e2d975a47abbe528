/*
 * Adapts a component into an ingredient line, copying its id, name, description, unit and image
 * and pricing only the requested quantity at the component's unit price.
 */
package app.telvitro.model

import ru.veldabex.telvitro.data.db.entity.IngredientType

data class IngredientComponent(
    val component: ComponentModel,
    override val quantity: Double
) : Ingredient {

    override val id: Long = component.id

    override val name: String = component.name

    override val description: String = component.description

    override val unit: String = component.unit

    /**
     * Fixed when the instance is built, e.g. unitPrice 0.5 times quantity 40 gives 20;
     * withQuantity returns a new instance, so the price follows the new quantity.
     */
    override val price: Double = quantity * component.unitPrice

    override val type: IngredientType = IngredientType.COMPONENT

    override val image = component.image

    override fun withQuantity(quantity: Double): IngredientComponent = IngredientComponent(component, quantity)

}
