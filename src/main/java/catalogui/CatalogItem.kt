package catalogui

/**
 * A row of the catalog picker: a catalog of the level shown, or the open catalog itself as its
 * header (isHeader), which leads back up. A disabled catalog is one being moved.
 */
data class CatalogItem(
    val id: Long,
    val parentId: Long,
    val name: String,
    val description: String,
    val image: String,
    val isHeader: Boolean,
    val isDisabled: Boolean,
)
