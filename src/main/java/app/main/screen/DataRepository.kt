/*
 * Implemented by a view model; a list page pulls its elements from it and pushes catalog opens and
 * selection toggles to it.
 */
package app.main.screen

import app.catalog.list.CatalogItem
import ru.veldabex.telvitro.ui.ElementItem

/** What a list page reads from and asks of its view model. */
interface DataRepository {
    fun getElements(): List<ElementItem>

    fun hasSelection(): Boolean

    fun onCatalogOpened(catalog: CatalogItem)

    fun toggleSelection(element: ElementItem)
}
