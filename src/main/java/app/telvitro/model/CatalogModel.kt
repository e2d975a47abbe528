/*
 * Catalog entry with a type, text and image, nested under a parent through parentId.
 */
package app.telvitro.model

import app.entity.CatalogType

data class CatalogModel(
    val name: String,
    val parentId: Long,
    val type: CatalogType,
    val description: String,
    val image: String,
    val id: Long
) {
    companion object
}
