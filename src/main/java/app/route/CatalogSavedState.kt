package app.route

import androidx.lifecycle.SavedStateHandle
import app.navigation.Navigator
import kotlinx.coroutines.flow.StateFlow
import ru.veldabex.telvitro.navigation.model.CatalogInfoModel

/**
 * These keys match the route property names; renaming either side breaks the lookup.
 */
val SavedStateHandle.catalogInfo: CatalogInfoModel?
    get() = this["catalogInfo"]

val SavedStateHandle.catalogId: Long?
    get() = this["catalogId"]

/**
 * Overwrites the route's own catalogId, so later reads of catalogId from this handle see the new
 * value.
 */
fun SavedStateHandle.setCatalogId(catalogId: Long) {
    this["catalogId"] = catalogId
}

val Navigator.catalogId: StateFlow<Long?> get() = resultState("catalogId")

/**
 * The catalog id handed back to this screen by [setCatalogId], read once: reading it removes it.
 */
fun Navigator.takeCatalogId(): Long? = takeResult("catalogId")

// The id list is kept in the saved state as a LongArray
val SavedStateHandle.catalogIdList: List<Long>
    get() = this.get<LongArray>("catalogIdList")?.toList() ?: emptyList()
