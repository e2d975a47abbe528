/*
 * A serializable navigation route that holds either just a catalog id, or just a
 * `CatalogInfoModel` built from a type and id. The private constructor keeps the other field null.
 */
package app.route

import app.entity.CatalogType
import kotlinx.serialization.Serializable
import ru.veldabex.telvitro.navigation.model.CatalogInfoModel

@Serializable
data class CatalogCreateRoute private constructor(
    val catalogId: Long?,
    val catalogInfo: CatalogInfoModel?
) {

    constructor(
        catalogId: Long
    ) : this(catalogId, null)

    constructor(
        type: CatalogType,
        catalogId: Long
    ) : this(null, CatalogInfoModel(type, catalogId))

    companion object

}
