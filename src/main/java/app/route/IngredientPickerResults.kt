/*
 * Extension properties pass ingredient data between screens through saved-state keys. The picker
 * reads the id list and type it was opened with. It writes its choice under "ingredientInfo", and
 * the caller reads that key back through Navigator.result.
 */
package app.route

import app.navigation.Navigator

import androidx.lifecycle.SavedStateHandle

import kotlinx.coroutines.flow.Flow

import ru.veldabex.telvitro.navigation.model.IngredientInfoModel
import ru.veldabex.telvitro.navigation.model.IngredientType

/**
 * Throws IllegalStateException when the key is missing, so the picker must be opened with an id
 * list.
 */
public val SavedStateHandle.ingredientIdList: LongArray
    get() = get<LongArray>("ingredientIdList") ?: error("No IngredientIdList")

public val Navigator.ingredientInfo: Flow<IngredientInfoModel?>
    get() = result("ingredientInfo")

public val SavedStateHandle.ingredientType: IngredientType
    get() = get<IngredientType>("ingredientType") ?: error("No IngredientType")

public fun SavedStateHandle.setIngredientInfo(
    ingredientId: Long,
    ingredientQuantity: Double,
    ingredientType: IngredientType
) {
    set("ingredientInfo", IngredientInfoModel(ingredientId, ingredientQuantity, ingredientType))
}
