/*
 * Turns catalog models into list rows. Only a direct toCatalogItem call can mark the open catalog;
 * the list conversion uses the default, so every row it builds has isCurrent false.
 */
package app.catalog.list

import app.telvitro.model.CatalogModel
import ru.veldabex.telvitro.ui.ElementItem

/**
 * A catalog row of a list. isCurrent marks the open catalog itself, shown at the top; tapping it
 * goes to its parent.
 */
class CatalogItem(
    override val id: Long,
    val parentCatalogId: Long,
    override val name: String,
    override val description: String,
    val image: String,
    val isCurrent: Boolean,
) : ElementItem()

fun CatalogModel.toCatalogItem(isCurrent: Boolean = false) =
    CatalogItem(id, parentId, name, description, image, isCurrent)

fun List<CatalogModel>.toCatalogItems() = map { it.toCatalogItem() }
