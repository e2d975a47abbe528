/*
 * A serializable route whose public constructor builds the `CatalogInfoModel` from a type and
 * catalog id, with an optional id list that defaults to null.
 */
package app.route

import app.entity.CatalogType
import kotlinx.serialization.Serializable
import ru.veldabex.telvitro.navigation.model.CatalogInfoModel

@Serializable
data class CatalogListRoute private constructor(
    val catalogInfo: CatalogInfoModel,
    val catalogIdList: List<Long>? = null
) {

    constructor(
        type: CatalogType,
        catalogId: Long,
        catalogIdList: List<Long>? = null
    ) : this(CatalogInfoModel(type, catalogId), catalogIdList)

    companion object

}
