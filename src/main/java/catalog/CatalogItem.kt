/*
 * Defines two kinds of catalog entry under one sealed type, so an exhaustive when over CatalogItem
 * must handle both.
 */
package catalog

sealed interface CatalogItem {

    /**
     * Only id, parentId and name are required; the remaining fields have defaults.
     */
    data class Catalog(
        val id: Long,
        val parentId: Long,
        val name: String,
        val isParentCatalog: Boolean = false,
        val image: String = "",
        val description: String = ""
    ): CatalogItem

    data class Ingredient(
        val id: Long,
        val name: String,
        val quantity: String,
        val price: String,
        val image: String,
        val enabled: Boolean,
        val description: String
    ): CatalogItem
}
