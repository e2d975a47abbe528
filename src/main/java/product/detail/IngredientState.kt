/*
 * Holds one ingredient in Compose mutable state beside a separate selection flag. Its getters read
 * through that state, with price and quantity turned into text by PriceFormatter, so readers see
 * each value set by setQuantity.
 */
package product.detail

import androidx.compose.runtime.mutableStateOf
import app.telvitro.model.Ingredient
import app.util.PriceFormatter

class IngredientState(ingredient: Ingredient) {
    private val ingredientState = mutableStateOf(ingredient)

    val selectedState = mutableStateOf(false)

    val ingredient: Ingredient get() = ingredientState.value

    val description: String get() = ingredient.description
    val image: String get() = ingredient.image
    val name: String get() = ingredient.name
    val unit: String get() = ingredient.unit
    val formattedPrice: String get() = PriceFormatter.formatWithCurrency(ingredient.price)
    val formattedAmount: String get() = PriceFormatter.format(ingredient.quantity)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IngredientState) return false
        // Equality and hash use only the wrapped ingredient and ignore selectedState, so selected
        // and unselected wrappers of equal ingredients compare equal.
        return ingredient == other.ingredient
    }

    override fun hashCode(): Int {
        return ingredient.hashCode()
    }

    fun setQuantity(quantity: String) {
        // Parses the typed text and stores the result of withQuantity back into the state, so
        // every derived getter reflects the new quantity.
        ingredientState.value = ingredient.withQuantity(PriceFormatter.parse(quantity))
    }
}
