/*
 * A serializable route carrying ingredient ids, their type and an optional product id, with a
 * pinned SerialName so renaming the class keeps its serialized name.
 */
package app.route

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import ru.veldabex.telvitro.navigation.model.IngredientType

@Serializable
@SerialName("ru.sample.telvitro.navigation.route.IngredientsRoute")
public data class IngredientsRoute(
    val ingredientIdList: List<Long>,
    val ingredientType: IngredientType,
    val productId: Long?
)
